/*
 * Reads the first byte of a Wi-Fi configuration reply into errorCode, to be compared with the
 * RESULT_ constants (0 success, 1 SSID, 2 password, 3 BSSID). A null or empty body returns null.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class WifiConfigResult extends DeviceDataResult
{
    //ssid错误
    public static final int RESULT_FAILED_SSID_INVALID = 1;
    //密码错误
    public static final int RESULT_FAILED_PASSWORD_INVALID = 2;
    public static final int RESULT_FAILED_BSSID_INVALID = 3;
    //成功
    public static final int RESULT_SUCCESS = 0;

    public byte errorCode = 0;

    public static WifiConfigResult parseDataBytes(byte[] data)
    {
        if ((data == null) || (data.length == 0)) {

            return null;
        }

        WifiConfigResult configInfo = new WifiConfigResult();

        configInfo.errorCode = data[0];

        return configInfo;
    }

    public byte getErrorCode()
    {
        return this.errorCode;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram wifiDatagram) {
        byte[] body = wifiDatagram.getBody();
        return parseDataBytes(body);
    }
}
