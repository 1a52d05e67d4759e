/*
 * Process-wide singleton holding the current gateway's IP, MAC, router SSID and device id, which
 * clearGatewayInfo resets together. Only the instance reference is volatile, which supports the
 * double-checked lazy creation in getInstance.
 */
package com.branoro.msmartsdk.mqtt;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.util.WifiUtil;
import com.branoro.msmartsdk.access.SDKContext;

public class MSmartServerManager {
    public static volatile MSmartServerManager instance;
    /**
     * "0" is the device id both at creation and after clearGatewayInfo.
     */
    public String deviceId = "0";
    public String gatewayIp;
    public String gatewayMac;
    public String routerSsid;

    public static MSmartServerManager getInstance() {
        if (instance == null) {
            synchronized (MSmartServerManager.class) {
                if (instance == null) {
                    instance = new MSmartServerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Resets to empty strings rather than null, and getServerIP treats empty and null alike
     * through TextUtils.isEmpty.
     */
    public void clearGatewayInfo(){
        this.gatewayMac = "";
        this.gatewayIp = "";
        this.routerSsid = "";
        this.deviceId = "0";
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getGatewayMac() {
        return this.gatewayMac;
    }

    public String getRouterSsid() {
        return this.routerSsid;
    }

    public String getServerIP() {
        // When no gateway MAC is set, gatewayIp is overwritten with the phone's current IP from
        // WifiUtil. A value from setGatewayIP therefore survives here only once a MAC is set.
        if(TextUtils.isEmpty(gatewayMac)){
            gatewayIp = WifiUtil.getInstance(SDKContext.getInstance().getContext()).getCurrentIp();
        }
        return this.gatewayIp;
    }

    public String getServerIP(int serverType){
        // serverType 2 always refreshes gatewayIp from the current Wi-Fi IP. Any other type
        // returns the stored value, which is null until something sets it.
        if(2 == serverType){
            gatewayIp = WifiUtil.getInstance(SDKContext.getInstance().getContext()).getCurrentIp();
        }
        return this.gatewayIp;
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }

    public void setGatewayIP(String gatewayIP) {
        this.gatewayIp = gatewayIP;
    }

    public void setGatewayMac(String gatewayMac) {
        this.gatewayMac = gatewayMac;
    }

    public void setRouterSSID(String routerSsid) {
        this.routerSsid = routerSsid;
    }
}
