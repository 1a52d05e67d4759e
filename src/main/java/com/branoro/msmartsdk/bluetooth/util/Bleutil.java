/*
 * Reads single bits of a byte, counting bit 0 as least significant; getValue returns 0 or 1 and
 * isBitV1 a boolean.
 */
package com.branoro.msmartsdk.bluetooth.util;

public class Bleutil {
    public static int getValue(byte b, int i) {
        int result = 1;
        if (i == 0) {
            return b & 1;
        }
        int tmpByte = b;


        // The byte is sign-extended before shifting, but masking with 1 keeps only bit i, so
        // results for i from 0 to 7 are unaffected; for 0x84 and i=2 the result is 1.
        if ((tmpByte >> i & 1) <= 0) {
            result = 0;
        }

        return result;
    }

    public static boolean isBitV1(byte b, int i) {
        if (i == 0) {
            return (b & 1) > 0;
        } else {
            int tmpByte = b;
            return (tmpByte >> i & 1) > 0;
        }
    }
}
