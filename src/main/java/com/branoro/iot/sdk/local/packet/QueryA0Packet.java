package com.branoro.iot.sdk.local.packet;

/**
 * A query passed through to the device's controller (command 0x0020), as a device (UART) frame:
 * 0xAA | length (frame minus the 0xAA) | device type | length ^ type | 0 | 0 | sequence |
 * protocol 0 | 0 | message type 0x03 (query) | command | body | checksum (two's complement of the
 * sum from the length byte on).
 */
public class QueryA0Packet {

    public static final int HEADER_LENGTH = 10;
    public static final byte MSG_TYPE_QUERY = 0x03;

    public final byte deviceType;
    public final int sequence;
    public final byte command;
    public final byte[] body;

    public QueryA0Packet(byte deviceType, int sequence, byte command, byte[] body) {
        this.deviceType = deviceType;
        this.sequence = sequence;
        this.command = command;
        this.body = body == null ? new byte[0] : body;
    }

    public static byte checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i] & 0xFF;
        }
        return (byte) (~sum + 1);
    }

    public byte[] toBytes() {
        byte[] frame = new byte[HEADER_LENGTH + 1 + body.length + 1];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) (frame.length - 1);
        frame[2] = deviceType;
        frame[3] = (byte) (frame[1] ^ deviceType);
        frame[6] = (byte) sequence;
        frame[9] = MSG_TYPE_QUERY;
        frame[HEADER_LENGTH] = command;
        System.arraycopy(body, 0, frame, HEADER_LENGTH + 1, body.length);
        frame[frame.length - 1] = checksum(frame, 1, frame.length - 1);
        return frame;
    }
}
