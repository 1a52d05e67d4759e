package com.branoro.doorlock.beken;

/**
 * Little-endian 16-bit helpers of the Beken OTA frames.
 */
public final class Conversion {

    private Conversion() {
    }

    /**
     * The unsigned 16-bit value of a high and a low byte, e.g. (0x01, 0x02) gives 258.
     */
    public static long buildUint16(byte hi, byte lo) {
        return ((hi & 0xFF) << 8) | (lo & 0xFF);
    }

    public static byte loUint16(long value) {
        return (byte) (value & 0xFF);
    }

    public static byte hiUint16(long value) {
        return (byte) ((value >> 8) & 0xFF);
    }
}
