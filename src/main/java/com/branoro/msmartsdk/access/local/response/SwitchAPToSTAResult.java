/*
 * Keeps the first byte of a mode-switch reply as mode and ignores any further bytes. A null or
 * empty body returns null.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class SwitchAPToSTAResult extends DeviceDataResult {
    public byte mode;
    public byte getMode()
    {
        return this.mode;
    }

    public static SwitchAPToSTAResult parseDataBytes(byte[] data)
    {
        SwitchAPToSTAResult switchInfo = null;
        if ((data != null) && (data.length > 0))
        {
            switchInfo = new SwitchAPToSTAResult();
            switchInfo.mode = data[0];
        }
        return switchInfo;
    }

    @Override
    public SwitchAPToSTAResult parseDataBytes(WifiDatagram wifiDatagram) {
        byte[] body = wifiDatagram.getBody();
        return parseDataBytes(body);
    }
}
