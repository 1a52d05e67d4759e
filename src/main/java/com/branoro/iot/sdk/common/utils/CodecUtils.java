package com.branoro.iot.sdk.common.utils;

import com.branoro.iot.sdk.local.codec.HexUtils2;

import java.math.BigInteger;

/**
 * Text forms of the values devices send: type bytes as two hex digits ("AC"), device ids as the
 * decimal number of their six bytes (sent little-endian), the random code as 16 bytes.
 */
public final class CodecUtils {

    private CodecUtils() {
    }

    public static String encodeType(byte type) {
        return String.format("%02X", type & 0xFF);
    }

    public static String toHexString(byte type) {
        return encodeType(type);
    }

    public static String byteToHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** "0102030405" + "06" as sent (little-endian) -> the decimal of 0x060504030201. */
    public static String encodeDeviceId(String hexId) {
        byte[] raw = HexUtils2.hexToBytes(hexId);
        if (raw == null) {
            return "0";
        }
        byte[] bigEndian = new byte[raw.length + 1];
        for (int i = 0; i < raw.length; i++) {
            bigEndian[raw.length - i] = raw[i];
        }
        return new BigInteger(bigEndian).toString();
    }

    public static String convertDeviceId(String hexId) {
        return encodeDeviceId(hexId);
    }

    /** The random code as sent to the device: its 16 values as bytes, zeros when there is none. */
    public static byte[] encode(int[] randomCode) {
        byte[] out = new byte[16];
        if (randomCode != null) {
            for (int i = 0; i < out.length && i < randomCode.length; i++) {
                out[i] = (byte) randomCode[i];
            }
        }
        return out;
    }
}
