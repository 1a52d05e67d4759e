/*
 * Wraps text content as a sendable packet for the socket library's ISendable interface, framed as
 * a length header followed by the body.
 */
package com.branoro.msmartsdk.bosheng.bean;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class MessageBean implements ISendable {
    public String content;

    public MessageBean(byte[] data) {
        try {
            // Bytes are decoded with the platform default charset; if decoding throws, the stack
            // trace is printed and content stays null.
            content = new String(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] parse() {
        // Worked example: content "abc" gives bodyLen 3 and the bytes 03 00 00 00 61 62 63, a
        // 4-byte little-endian length followed by the body.
        byte[] body = content.getBytes(Charset.defaultCharset());
        int bodyLen = body.length;
        final ByteBuffer bb = ByteBuffer.allocate(bodyLen + 4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        //包头
        bb.putInt(bodyLen);
        //包体
        bb.put(body);
        return bb.array();
    }
}
