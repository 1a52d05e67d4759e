/*
 * Turns the body of a device reply into a WriteDeviceIDResult whose device ID is the body bytes
 * rendered as a hex string; the datagram overload only unwraps the body and hands it to the static
 * byte parser.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.Util;

public class WriteDeviceIDResult extends DeviceDataResult {

    public String deviceId;

    public String getDeviceID() {
        return deviceId;
    }

    /**
     * Null or empty input yields null rather than a result with an empty ID.
     */
    public static WriteDeviceIDResult parseDataBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        WriteDeviceIDResult response = new WriteDeviceIDResult();
        response.deviceId = Util.bytesToHexString(bytes);
        return response;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram wifiDatagram) {
        return parseDataBytes(wifiDatagram.getBody());
    }
}
