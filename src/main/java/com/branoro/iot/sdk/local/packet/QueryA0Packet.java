package com.branoro.iot.sdk.local.packet;

import com.branoro.msmartsdk.access.common.UartDatagram;

/**
 * A query passed through to the device's controller (command 0x0020): a device (UART) frame of the
 * stack's UartDatagram, message type query, whose body is the command byte then the body.
 */
public class QueryA0Packet {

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

    public byte[] toBytes() {
        byte[] uartBody = new byte[1 + body.length];
        uartBody[0] = command;
        System.arraycopy(body, 0, uartBody, 1, body.length);
        return UartDatagram.encodeDataBytes(uartBody, UartDatagram.MSG_TYPE_DEV_QUERY, deviceType,
                (byte) sequence).getDataBytes();
    }
}
