/*
 * Turns bytes into hex text, two characters per byte, in uppercase or lowercase, through one
 * shared encoder that picks digits from a lookup table. Null input gives null, and an empty array
 * gives an empty string.
 */
package com.branoro.msmartsdk.config.orion.util;

/**
 * Bytes as hex text.
 */
public class HexUtil {

    private static final char[] UPPER = "0123456789ABCDEF".toCharArray();
    private static final char[] LOWER = "0123456789abcdef".toCharArray();

    /**
     * Uppercase hex, two characters a byte.
     */
    public static String byte2HexStr(byte[] data) {
        return encode(data, UPPER);
    }

    /**
     * Lowercase hex, two characters a byte.
     */
    public static String encodeHexStr(byte[] data) {
        return encode(data, LOWER);
    }

    private static String encode(byte[] data, char[] digits) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The & 0x0F drops the sign bits that >> spreads from a negative byte. For example,
            // (byte) 0xA5 >> 4 is -6, which masks to 10, so the high digit is A or a.
            out[2 * i] = digits[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = digits[data[i] & 0x0F];
        }
        return new String(out);
    }
}
