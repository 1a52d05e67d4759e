/*
 * Big-endian byte helpers; subBytes throws when begin plus count runs past the end of src.
 */
package com.branoro.basecore.ai.b2b.core.udp;

/**
 * 字节数组截取与转换(大端)
 */
public class ByteUtils {

    /** 从 begin 起截取 count 个字节 */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /** 4 个字节(高位在前)转 int */
    public static int byte4ToInt(byte[] bytes) {
        // For example, {0x00,0x00,0x01,0x02} gives 258, and a first byte at or above 0x80 yields a
        // negative int.
        return ((bytes[0] & 0xFF) << 24)
                | ((bytes[1] & 0xFF) << 16)
                | ((bytes[2] & 0xFF) << 8)
                | (bytes[3] & 0xFF);
    }
}
