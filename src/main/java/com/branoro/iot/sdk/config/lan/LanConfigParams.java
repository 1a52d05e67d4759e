package com.branoro.iot.sdk.config.lan;

import com.branoro.iot.sdk.config.DeviceConfigParams;

/**
 * Adding a device already on the router: the SSID it once broadcast (to find it), and its SN and id
 * where known.
 */
public class LanConfigParams extends DeviceConfigParams {

    public String deviceSsid;
    public String deviceSn;
    public String deviceId;

    public LanConfigParams setDeviceSsid(String deviceSsid) {
        this.deviceSsid = deviceSsid;
        return this;
    }

    public LanConfigParams setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
        return this;
    }

    public LanConfigParams setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public String toString() {
        return "LanConfigParams{deviceSsid=" + deviceSsid + ",deviceSn=" + deviceSn + ",deviceId=" + deviceId + "}";
    }
}
