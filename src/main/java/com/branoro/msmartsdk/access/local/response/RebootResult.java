/*
 * Turns a reboot reply into a success flag: a first byte of 0 means success and any other value
 * failure. A null or empty body returns null rather than a failed result.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class RebootResult extends DeviceDataResult {

    public boolean success = false;

    public boolean isSuccess()
    {
        return this.success;
    }


    public static RebootResult parseDataBytes(byte[] data)
    {
        RebootResult  rebootInfo = null;
        if ((data != null) && (data.length > 0))
        {
            rebootInfo = new  RebootResult ();
            if (data[0] == 0)
                rebootInfo.success = true;
            else
                rebootInfo.success = false;
        }
        return rebootInfo;
    }

    @Override
    public RebootResult parseDataBytes(WifiDatagram wifiDatagram) {
        byte[] body = wifiDatagram.getBody();
        return parseDataBytes(body);
    }
}
