/*
 * Holds the inputs for one multicast configuration run: router SSID, BSSID and password, the
 * expected device SSID, and a numeric configure type. DeviceMLCConfigHelper.startScanMLCDevice
 * reads them through the getters, and toString prints the router fields and the type together with
 * the identity hash.
 */
package com.branoro.msmartsdk.business.internal.config;

public class DeviceMLConfigParams {

    public String routerSSID;
    public String routerBSSID;
    public String routerPassword;
    /**
     * Used by the helper to compare scanned SSIDs; an empty value makes the SSID match fail.
     */
    public String deviceSSID;
    /**
     * Only 6102 and 6117 lead the helper's LAN filter to accept a device; the default 0 accepts
     * none.
     */
    public int configureType;

    public int getConfigureType() {
        return configureType;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public String getRouterBSSID() {
        return routerBSSID;
    }

    public String getRouterPassword() {
        return routerPassword;
    }

    public String getRouterSSID() {
        return routerSSID;
    }

    public void setConfigureType(int configureType) {
        this.configureType = configureType;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public void setRouterBSSID(String routerBSSID) {
        this.routerBSSID = routerBSSID;
    }

    public void setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
    }

    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }

    @Override
    public String toString() {
        return "DeviceMLConfigParams{" +
                " mRouterBSSID='" + routerBSSID + '\'' +
                " | " + " mRouterSSID='" + routerSSID + '\'' +
                " | " + " mRouterPassword='" + routerPassword + '\'' +
                " | " + " mConfigureType='" + configureType+'\''+
                " | " + " this=" + super.toString() +
                "}";
    }
}
