package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

/**
 * Base of the results an appliance sends back over the LAN: each one reads itself from the
 * frame's body, giving null when the body does not hold it.
 */
public abstract class DeviceDataResult
{
    public abstract DeviceDataResult parseDataBytes(WifiDatagram wifiDatagram);
}
