/*
 * Encodes a version query as a single byte holding functionCode.
 */
package com.branoro.msmartsdk.access.local.request;

public class DeviceVersionRequest
{
    public byte functionCode;

    public byte[] toBytes()
    {
        byte[] arrayOfByte = new byte[1];
        arrayOfByte[0] = functionCode;
        return arrayOfByte;
    }
}
