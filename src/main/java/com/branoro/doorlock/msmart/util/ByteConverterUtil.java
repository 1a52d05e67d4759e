package com.branoro.doorlock.msmart.util;

/**
 * Byte and hex text conversions of the door-lock SDK.
 */
public final class ByteConverterUtil {

    private ByteConverterUtil() {
    }

    /**
     * Upper-case hex digits of all bytes without separators, e.g. {0x1A, 0x03} gives "1A03";
     * null or empty gives null.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0)
            return null;
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte b : src) {
            String hv = Integer.toHexString(b & 0xFF).toUpperCase();
            if (hv.length() < 2)
                sb.append('0');
            sb.append(hv);
        }
        return sb.toString();
    }
}
