/*
 * Stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which this project
 * vendors under com.branoro.healthscale.library.inuker and which no registry here serves.
 * Written from the health-device code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.healthscale.library.inuker.utils;

/**
 * Hex text and bytes.
 */
public class ByteUtils {

    /**
     * Bytes of hex text, two digits a byte, e.g. "AA55" gives {0xAA, 0x55}; null or empty gives
     * an empty array. Text that is not hex throws NumberFormatException.
     */
    public static byte[] stringToBytes(String text) {
        if (text == null || text.length() == 0)
            return new byte[0];
        int length = text.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Upper-case hex text of the bytes, e.g. {0xAA, 0x05} gives "AA05".
     */
    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }
}
