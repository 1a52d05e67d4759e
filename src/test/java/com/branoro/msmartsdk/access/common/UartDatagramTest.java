/*
 * Round-trips a UART frame through UartDatagram, then checks that fromDataBytes answers null for a
 * 10-byte array and for a frame whose first byte is not 0xAA.
 */
package com.branoro.msmartsdk.access.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UartDatagramTest {

    @Test
    public void buildsAFrameAndParsesItBack() {
        byte[] body = {0x41, 0x00, 0x01};
        UartDatagram sent = UartDatagram.encodeDataBytes(body, UartDatagram.MSG_TYPE_DEV_QUERY, (byte) 0xAC, (byte) 5);
        byte[] frame = sent.getDataBytes();
        // A 3-byte body gives a 14-byte frame: 0xAA at index 0, the frame length minus one (13) at
        // index 1, and at index 3 the device type XORed with that 13.
        assertEquals(14, frame.length);
        assertEquals((byte) 0xAA, frame[0]);
        assertEquals(13, frame[1]);
        assertEquals((byte) (0xAC ^ 13), frame[3]);
        // The sum runs over signed bytes, but masking with 0xFF keeps only the low 8 bits, which
        // is all the check needs.
        int sum = 0;
        for (int i = 1; i < frame.length; i++) {
            sum += frame[i];
        }
        assertEquals("the bytes after the header sum to 0 mod 256", 0, sum & 0xFF);

        UartDatagram received = UartDatagram.fromDataBytes(frame);
        assertEquals(UartDatagram.MSG_TYPE_DEV_QUERY, received.getMsgType());
        assertEquals((byte) 0xAC, received.getDeviceType());
        assertEquals(5, received.getMsgID());
        assertArrayEquals(body, received.getBody());
        assertEquals(sent.getCheckCode(), received.getCheckCode());
    }

    @Test
    public void refusesShortFramesAndForeignHeaders() {
        assertNull(UartDatagram.fromDataBytes(new byte[10]));
        // A frame built with no body, so only the overwritten first byte can make it fail to
        // parse.
        byte[] frame = UartDatagram.encodeDataBytes(null, UartDatagram.MSG_TYPE_DEV_CONTROL, (byte) 0xAC, (byte) 1).getDataBytes();
        frame[0] = 0x55;
        assertNull(UartDatagram.fromDataBytes(frame));
    }
}
