/*
 * Static helpers that convert between byte arrays and hex strings, compare byte arrays and XOR
 * them. The helpers do not call one another, except that hexToBytes uses hexCharToByte for each
 * digit.
 */
package com.branoro.iot.sdk.local.codec;

import android.annotation.SuppressLint;

public class HexUtils2 {

    /**
     * Returns the char's position in the uppercase digit table, so 'A' gives 10 and 'F' gives 15.
     * A lowercase or non-hex char gives -1, which is why hexToBytes uppercases its input first.
     */
    public static byte hexCharToByte(char hexChar) {
        String hexStr = "0123456789ABCDEF";
        return (byte) hexStr.indexOf(hexChar);
    }

    /**
     * Compares only the first bytes1.length positions, so bytes2 must be at least that long.
     */
    public static boolean bytesEqual(byte[] bytes1, byte[] bytes2) {
        for (int i = 0; i < bytes1.length; i++) {
            if (bytes1[i] != bytes2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Produces lowercase hex, two characters per byte; for example {0x0A, (byte) 0xFF} gives
     * "0aff". A null or empty array gives null.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending, so (byte) 0xFF
                // yields "ff" rather than "ffffffff".
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                if (hex.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hex);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // With an odd length the last character is dropped; "ABC" gives one byte, 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high digit is shifted into the upper nibble; "1a" gives 1 << 4 | 10 = 0x1A.
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * The result has salt's length, so xor must be at least as long as salt. Either argument being
     * null gives null.
     */
    public static byte[] xorBytes(byte[] salt, byte[] xor) {
        if (salt != null && xor != null) {
            byte[] ret = new byte[salt.length];
            for (int i = 0; i < salt.length; i++) {
                ret[i] = (byte) (salt[i] ^ xor[i]);
            }
            return ret;
        }
        return null;
    }
}
