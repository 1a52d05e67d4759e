/*
 * Packs a device serial number and a device ID into a fixed 38-byte body. The SN goes in bytes
 * 0–31 and the ID in bytes 32–37, and a region whose field is null or empty stays all zero.
 */
package com.branoro.msmartsdk.access.local.request;

import com.branoro.msmartsdk.common.utils.Util;

public class WriteDeviceIDRequest
{
    public String deviceSN;
    public String deviceID;

    public WriteDeviceIDRequest(String deviceSN, String deviceID)
    {
        this.deviceSN = deviceSN;
        this.deviceID = deviceID;
    }

    public String getDeviceID()
    {
        return deviceID;
    }

    public String getDeviceSN()
    {
        return deviceSN;
    }

    public void setDeviceID(String deviceID)
    {
        this.deviceID = deviceID;
    }

    public void setDeviceSN(String deviceSN)
    {
        this.deviceSN = deviceSN;
    }

    public byte[] toBytes()
    {
        byte[] arrayOfByte = new byte[38];
        // Exactly 32 bytes are copied from the SN's default-charset bytes, so the SN must encode
        // to at least 32 bytes.
        if ((this.deviceSN != null) && (this.deviceSN.length() > 0))
            System.arraycopy(this.deviceSN.getBytes(), 0, arrayOfByte, 0, 32);
        // deviceID is a hex string decoded by Util.hexStringToBytes, and the first 6 decoded bytes
        // are copied; a 12-digit hex ID gives exactly 6.
        if ((this.deviceID != null) && (this.deviceID.length() > 0))
            System.arraycopy(Util.hexStringToBytes(this.deviceID), 0, arrayOfByte, 32, 6);
        return arrayOfByte;
    }
}
