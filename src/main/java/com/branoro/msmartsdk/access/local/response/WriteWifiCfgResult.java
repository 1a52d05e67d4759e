/*
 * Reads a Wi-Fi configuration reply body, taking the first byte as the result code and the
 * optional second byte as the failure reason; the datagram overload unwraps the body and calls the
 * static parser.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class WriteWifiCfgResult extends DeviceDataResult {

    public byte result;
    public byte failReason;

    public byte getFailReason() {
        return failReason;
    }

    public byte getResult() {
        return result;
    }

    /**
     * Null or empty input returns null, and a one-byte body leaves failReason at its default of 0.
     */
    public static WriteWifiCfgResult parseDataBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        WriteWifiCfgResult response = new WriteWifiCfgResult();
        response.result = bytes[0];
        if (bytes.length > 1) {
            response.failReason = bytes[1];
        }
        return response;
    }

    @Override
    public WriteWifiCfgResult parseDataBytes(WifiDatagram wifiDatagram) {
        return parseDataBytes(wifiDatagram.getBody());
    }
}
