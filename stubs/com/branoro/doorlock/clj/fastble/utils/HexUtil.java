/*
 * Stand-in for the FastBle BLE library (package com.clj.fastble), which this project vendors
 * under com.branoro.doorlock.clj.fastble and which no registry here serves. Written from the
 * door-lock code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.doorlock.clj.fastble.utils;

/**
 * Hex text of bytes for the door-lock frames and logs.
 */
public final class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    /**
     * Two hex digits of one byte, e.g. 0x1A gives "1a".
     */
    public static String byteToHexString(byte b) {
        return new String(new char[]{DIGITS[(b >> 4) & 0x0F], DIGITS[b & 0x0F]});
    }

    /**
     * The byte written by at most two hex digits, e.g. "19" gives 0x19; empty text gives 0.
     */
    public static byte hexStringToByte(String hex) {
        if (hex == null || hex.trim().isEmpty())
            return 0;
        return (byte) Integer.parseInt(hex.trim(), 16);
    }

    /**
     * All bytes as hex digits without separators, e.g. {0x01, 0xAB} gives "01ab"; null gives "".
     */
    public static String formatHexString(byte[] data) {
        if (data == null)
            return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
