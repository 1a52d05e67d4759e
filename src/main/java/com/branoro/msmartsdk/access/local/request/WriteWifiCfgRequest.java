/*
 * Encodes a router SSID, a password and an encryption type as {type, SSID length, password length,
 * SSID bytes, password bytes}, using the platform default charset.
 */
package com.branoro.msmartsdk.access.local.request;

public class WriteWifiCfgRequest
{
    public byte routerEncryptType;
    public String routerPwd;
    public String routerSSID;

    public WriteWifiCfgRequest(String routerSSID, String routerPwd, byte routerEncryptType)
    {
        this.routerSSID = routerSSID;
        this.routerPwd = routerPwd;
        this.routerEncryptType = routerEncryptType;
    }

    public byte getRouterEncryptType()
    {
        return routerEncryptType;
    }

    public String getRouterPwd()
    {
        return routerPwd;
    }

    public String getRouterSSID()
    {
        return routerSSID;
    }

    public void setRouterEncryptType(byte routerEncryptType)
    {
        this.routerEncryptType = routerEncryptType;
    }

    public void setRouterPwd(String routerPwd)
    {
        this.routerPwd = routerPwd;
    }

    public void setRouterSSID(String routerSSID)
    {
        this.routerSSID = routerSSID;
    }

    public byte[] toBytes()
    {
        byte[] arrayOfByte1 = null;
        // Both strings must be non-null, or the method returns null. Empty strings are accepted
        // and give zero lengths. For example, SSID "ab", password "xyz" and type 4 give {4, 2, 3,
        // 'a', 'b', 'x', 'y', 'z'}. Each length is stored as a single byte.
        if ((this.routerSSID != null) && (this.routerPwd != null))
        {
            byte[] arrayOfByte2 = this.routerSSID.getBytes();
            byte[] arrayOfByte3 = this.routerPwd.getBytes();
            arrayOfByte1 = new byte[3 + (arrayOfByte2.length + arrayOfByte3.length)];
            arrayOfByte1[0] = this.routerEncryptType;
            arrayOfByte1[1] = (byte)arrayOfByte2.length;
            arrayOfByte1[2] = (byte)arrayOfByte3.length;
            System.arraycopy(arrayOfByte2, 0, arrayOfByte1, 3, arrayOfByte2.length);
            System.arraycopy(arrayOfByte3, 0, arrayOfByte1, 3 + arrayOfByte2.length, arrayOfByte3.length);
        }
        return arrayOfByte1;
    }
}
