/*
 * Decodes a version reply whose first six bytes are BCD values into function code,
 * hardware/protocol, version, year and week. A null reply, or one shorter than LENGTH_ALL (20)
 * bytes, yields null, and bytes 6–19 are not read.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class DeviceVersionResult extends DeviceDataResult
{
    public static final int LENGTH_ALL = 20;
    public byte functionCode;
    public short hardwareAndProtocol;
    public byte version;
    public byte year;
    public byte week;

    public static DeviceVersionResult parseDataBytes(byte[] data)
    {
        DeviceVersionResult versionResult = null;
        if ((data != null) && (data.length >= LENGTH_ALL)){
            versionResult = new DeviceVersionResult();
            versionResult.functionCode = bcdToDecimal(data[0]);
            // Two BCD bytes are joined as hundreds and units: 0x12, 0x34 gives 12*100 + 34 = 1234.
            versionResult.hardwareAndProtocol = (short)(100 *bcdToDecimal(data[1]) + bcdToDecimal(data[2]));
            versionResult.version = bcdToDecimal(data[3]);
            versionResult.year = bcdToDecimal(data[4]);
            versionResult.week = bcdToDecimal(data[5]);
        }
        return versionResult;
    }

    //BCD
    public static byte bcdToDecimal(byte decimal){
        byte shiWei = (byte) ((decimal & 0xF0) >> 4);
        byte geWei = (byte) (decimal & 0x0F);
        return (byte) (shiWei * 10 + geWei);
    }

    public byte getFunctionCode()
    {
        return this.functionCode;
    }

    public short getHardwareAndProtocol()
    {
        return this.hardwareAndProtocol;
    }

    public byte getVersion()
    {
        return this.version;
    }

    public byte getWeek()
    {
        return this.week;
    }

    public byte getYear()
    {
        return this.year;
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" functionCode: ").append(functionCode).append(" hardwareAndProtocol: ").append(hardwareAndProtocol).append(" version: ").append(version).append(" year: ").append(year).append(" week: ").append(week);
        // The field text is appended after the superclass's toString output.
        return super.toString() + stringBuilder.toString();
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram wifiDatagram) {
        byte[] body = wifiDatagram.getBody();
        return parseDataBytes(body);
    }
}
