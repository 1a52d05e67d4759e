/*
 * Holds the inputs for AP-mode provisioning: the device hotspot's SSID, password and security
 * string, and the SSID, BSSID, password and security string of the router the device should join.
 * The constructor fills the router fields and gives the hotspot a built-in password and security
 * string. Chained setters, each returning this, let callers override any of them afterward. A
 * random code can be given directly as a hex string, or as an int array that setRandomCodeArray
 * also converts into that string.
 */
package com.branoro.iot.sdk.config.ap;

import android.content.Context;

import com.branoro.iot.sdk.common.utils.CodecUtils;
import com.branoro.iot.sdk.config.DeviceConfigParams;

/**
 * AP配网相关参数
 */

public class DeviceApConfigParams extends DeviceConfigParams {

    /**
     * 设备的SSID
     */
    public String deviceSSID;
    /**
     * 设备的密码
     */
    public String devicePassword;
    /**
     * 设备热点的安全参数
     */
    public String deviceSecurityParams;
    /**
     * 路由器的SSID
     */
    public String routerSSID;

    public String routerBSSID;

    /**
     * 路由器的密码
     */
    public String routerPassword;

    /**
     * 路由器的安全参数
     */
    public String routerSecurityParams;

    /**
     * Only setRandomCodeArray keeps this array and randomCodeStr in step; setRandomCodeStr leaves
     * this array as it was.
     */
    public int[] randomCodeArray;

    /**
     * Starts as an empty string, so it is not null before either random-code setter runs.
     */
    public String randomCodeStr = "";

    /**
     * 热点所在的路由器频率
     */
    public int frequency = 0;

    /**
     * routerBSSID, the random code and frequency keep their defaults here; the hotspot password
     * and security string get built-in values that the setters can replace.
     */
    public DeviceApConfigParams(Context context, String deviceSSID, String routerSSID, String routerSecurityParams, String routerPassword) {
        setContext(context);
        this.deviceSSID = deviceSSID;
        this.devicePassword = "12345678";
        this.deviceSecurityParams = "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]";
        this.routerSSID = routerSSID;
        this.routerPassword = routerPassword;
        this.routerSecurityParams = routerSecurityParams;
    }

    public DeviceApConfigParams setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
        return this;
    }

    public DeviceApConfigParams setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
        return this;
    }

    public DeviceApConfigParams setDeviceSecurityParams(String deviceSecurityParams) {
        this.deviceSecurityParams = deviceSecurityParams;
        return this;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be chained.
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public DeviceApConfigParams setRandomCodeArray(int[] randomCodeArray) {
        this.randomCodeArray = randomCodeArray;
        if (randomCodeArray != null) {
            StringBuilder builder = new StringBuilder();
            for (int i : randomCodeArray) {
                // Each int is cast to a byte, so only its low eight bits count: 300 becomes 44
                // (0x2C) before CodecUtils.byteToHex formats it. A null array leaves randomCodeStr
                // unchanged.
                builder.append(CodecUtils.byteToHex((byte) i));
            }
            randomCodeStr = builder.toString();
        }

        return this;
    }

    public DeviceApConfigParams setRandomCodeStr(String randomCodeStr) {
        this.randomCodeStr = randomCodeStr;
        return this;
    }

    public DeviceApConfigParams setRouterBSSID(String bssid) {
        this.routerBSSID = bssid;
        return this;
    }

    public DeviceApConfigParams setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
        return this;
    }

    public DeviceApConfigParams setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
        return this;
    }

    public DeviceApConfigParams setRouterSecurityParams(String routerSecurityParams) {
        this.routerSecurityParams = routerSecurityParams;
        return this;
    }

    @Override
    public String toString() {
        // The random code is left out, and frequency is printed under the label channel.
        return "DeviceApConfigParams{" +
                "deviceSSID=" + deviceSSID +
                ",devicePassword=" + devicePassword +
                ",deviceSecurityParams=" + deviceSecurityParams +
                ",routerSSID=" + routerSSID +
                ",routerBSSID=" + routerBSSID +
                ",routerPassword=" + routerPassword +
                ",channel=" + frequency +
                ",routerSecurityParams=" + routerSecurityParams +
                "}";
    }
}
