/*
 * Result that keeps a WifiDatagram's body unchanged in data, for callers that decode it
 * themselves.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class DataTransportResult extends DeviceDataResult
{
    public byte[] data;

    public byte[] getData()
    {
        return data;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram wifiDatagram)
    {
        this.data = wifiDatagram.getBody();
        return this;
    }
}
