package com.branoro.iot.sdk.local.response;

import com.branoro.iot.sdk.common.SdkUtils;
import com.branoro.iot.sdk.local.packet.QueryA0Packet;

import unnamed.DeviceException;

/**
 * Reply to the A0 query: a device (UART) frame as QueryA0Packet lays it out, whose body starts with
 * 0xA0 and the subtype (2 bytes, little-endian).
 */
public class QueryA0Response extends DecodableResponse {

    public byte deviceType;
    public short subtype;

    @Override
    public QueryA0Response decode(SdkUtils reader) {
        byte[] frame = reader.readBytes(reader.remaining());
        if (frame.length < QueryA0Packet.HEADER_LENGTH + 4 || (frame[0] & 0xFF) != 0xAA
                || (frame[1] & 0xFF) != frame.length - 1) {
            throw new DeviceException("Not an A0 frame");
        }
        if (QueryA0Packet.checksum(frame, 1, frame.length - 2) != frame[frame.length - 1]) {
            throw new DeviceException("A0 frame checksum wrong");
        }
        if ((frame[QueryA0Packet.HEADER_LENGTH] & 0xFF) != 0xA0) {
            throw new DeviceException("Reply is not A0");
        }
        deviceType = frame[2];
        subtype = (short) ((frame[QueryA0Packet.HEADER_LENGTH + 1] & 0xFF)
                | ((frame[QueryA0Packet.HEADER_LENGTH + 2] & 0xFF) << 8));
        return this;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public short getSubtype() {
        return subtype;
    }

    public short getSubType() {
        return subtype;
    }
}
