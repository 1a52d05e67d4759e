/*
 * Builds a scan request body: one device-type byte, then a one-byte SSID length, then the SSID
 * bytes. deviceType stays -1 when the no-argument constructor is used and no setter runs.
 */
package com.branoro.msmartsdk.access.local.request;

public class DeviceScanRequest
{
    public byte deviceType = -1;
    public String deviceSSID;

    public DeviceScanRequest()
    {
    }

    public DeviceScanRequest(byte deviceType, String deviceSSID)
    {
        this.deviceType = deviceType;
        this.deviceSSID = deviceSSID;
    }

    public String getDeviceSSID()
    {
        return this.deviceSSID;
    }

    public byte getDeviceType()
    {
        return this.deviceType;
    }

    public void setDeviceSSID(String deviceSSID)
    {
        this.deviceSSID = deviceSSID;
    }

    public void setDeviceType(byte deviceType)
    {
        this.deviceType = deviceType;
    }

    public byte[] toBytes()
    {
        byte[] arrayOfByte = null;
        // trim() is used only for this check, so an SSID that is null or only whitespace yields
        // the two-byte form {deviceType, 0}. Otherwise the untrimmed SSID is written in the
        // platform default charset. For example, type 0x10 and SSID "ab" give {0x10, 2, 'a', 'b'}.
        if ((this.deviceSSID != null) && (this.deviceSSID.trim().length() > 0))
        {
            arrayOfByte = new byte[2 + this.deviceSSID.getBytes().length];
            arrayOfByte[0] = this.deviceType;
            arrayOfByte[1] = (byte)this.deviceSSID.getBytes().length;
            System.arraycopy(this.deviceSSID.getBytes(), 0, arrayOfByte, 2, this.deviceSSID.getBytes().length);
        }
        else
        {
            arrayOfByte = new byte[2];
            arrayOfByte[0] = this.deviceType;
            arrayOfByte[1] = 0;
        }
        return arrayOfByte;
    }
}
