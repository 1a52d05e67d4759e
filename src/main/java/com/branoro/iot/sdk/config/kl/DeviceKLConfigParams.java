/*
 * Holds the inputs of a multicast configuration as public fields. Their setters return nothing, so
 * they cannot be chained.
 */
package com.branoro.iot.sdk.config.kl;

import com.branoro.iot.sdk.config.DeviceConfigParams;

/**
 * Multicast ("quick link") configuration: the device's SSID and the router it should join.
 */
public class DeviceKLConfigParams extends DeviceConfigParams {

    public String deviceSSID;
    public String routerSSID;
    public String routerPassword;
    public String routerSecurityParams;

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }

    public void setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
    }

    public void setRouterSecurityParams(String routerSecurityParams) {
        this.routerSecurityParams = routerSecurityParams;
    }

    @Override
    public String toString() {
        // routerPassword is left out of this text; the other three fields appear as they are, null
        // included.
        return "DeviceKLConfigParams{deviceSSID=" + deviceSSID + ",routerSSID=" + routerSSID
                + ",routerSecurityParams=" + routerSecurityParams + "}";
    }
}
