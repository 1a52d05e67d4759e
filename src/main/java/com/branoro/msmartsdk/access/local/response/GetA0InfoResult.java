/*
 * Extracts a device type and subtype from a reply whose WifiDatagram body is itself a UART frame.
 * The body is unwrapped with UartDatagram.fromDataBytes, and the inner body is parsed.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.WifiDatagram;

public class GetA0InfoResult extends DeviceDataResult {
    public byte deviceType;
    public short deviceSubType;
    public short getDeviceSubType()
    {
        return this.deviceSubType;
    }


    public byte getDeviceType()
    {
        return this.deviceType;
    }

    public static GetA0InfoResult parseDataBytes(byte[] data)
    {
        GetA0InfoResult getA0InfoResult = null;
        // At least 4 bytes are needed. Byte 0 is skipped, byte 1 is the type, and bytes 2–3 form
        // the subtype low byte first. For example, {x, 0xAC, 0x34, 0x12} gives type 0xAC and
        // subtype 0x1234.
        if ((data != null) && (data.length > 3)){
            getA0InfoResult = new GetA0InfoResult();
            getA0InfoResult.deviceType = data[1];
            getA0InfoResult.deviceSubType = (short)((data[2] & 0xFF) | data[3] << 8);
        }
        return getA0InfoResult;
    }

    @Override
    public GetA0InfoResult parseDataBytes(WifiDatagram wifiDatagram) {
        UartDatagram uartDatagram = UartDatagram.fromDataBytes(wifiDatagram.getBody());

        // The result is null when no UART frame can be read from the body.
        if (uartDatagram != null){
            byte[] body = uartDatagram.getBody();
            return parseDataBytes(body);
        }
        return null;
    }
}
