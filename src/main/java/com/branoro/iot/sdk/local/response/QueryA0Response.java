package com.branoro.iot.sdk.local.response;

import com.branoro.iot.sdk.common.SdkUtils;
import com.branoro.msmartsdk.access.common.UartDatagram;

import unnamed.DeviceException;

/**
 * Reply to the A0 query: a device (UART) frame whose body starts with 0xA0 and the subtype
 * (2 bytes, little-endian); the device type is the frame's.
 */
public class QueryA0Response extends DecodableResponse {

    public byte deviceType;
    public short subtype;

    @Override
    public QueryA0Response decode(SdkUtils reader) {
        UartDatagram frame = UartDatagram.fromDataBytes(reader.readBytes(reader.remaining()));
        if (frame == null) {
            throw new DeviceException("Not a device frame");
        }
        byte[] body = frame.getBody();
        if (body.length < 3 || body[0] != UartDatagram.MSG_TYPE_BASIC_INFO_QUERY) {
            throw new DeviceException("Reply is not A0");
        }
        deviceType = frame.getDeviceType();
        subtype = (short) ((body[1] & 0xFF) | ((body[2] & 0xFF) << 8));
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
