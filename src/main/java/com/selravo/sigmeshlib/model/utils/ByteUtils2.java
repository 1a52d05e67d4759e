package com.selravo.sigmeshlib.model.utils;

public class ByteUtils2 {

    /**
     * Two lower-case hex digits: 0x0A gives "0a".
     */
    public static String toHexString(byte b) {
        return String.format("%02x", b & 0xFF);
    }
}
