/*
 * Carries the inputs for configuring a gateway over MQTT: the config mode, the device SSID, target
 * network fields for a second gateway, and the wlan fields and channel used when the gateway joins
 * a wireless LAN. All fields are public; setters exist only for the mode, the target fields and
 * alreadyConnected, so the wlan fields, channel and deviceSsid are assigned directly.
 */
package com.branoro.iot.sdk.config.gateway;

import android.content.Context;

import com.branoro.iot.sdk.config.ConfigMode;
import com.branoro.iot.sdk.config.DeviceConfigParams;

public class GatewayConfigParams extends DeviceConfigParams {

    public ConfigMode configMode;

    public String deviceSsid;

    // for second gateway config in wlan
    public String targetSsid;
    public String targetPassword;
    public String targetSecurity;
    public String targetBssid;
    /**
     * When true, MqttGatewayConfigTask sends no network command and moves on to the device search
     * after a delay.
     */
    public boolean alreadyConnected;

    // for config gateway in wlan
    public String wlanSsid;
    public String wlanPassword;
    public String wlanSecurity;
    public String wlanBssid;

    public int channel;

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    public void setConfigMode(ConfigMode configMode) {
        this.configMode = configMode;
    }

    public void setTargetSsid(String targetSsid) {
        this.targetSsid = targetSsid;
    }

    public void setAlreadyConnected(boolean alreadyConnected) {
        this.alreadyConnected = alreadyConnected;
    }


    public void setTargetPassword(String targetPassword) {
        this.targetPassword = targetPassword;
    }

    public void setTargetBssid(String targetBssid) {
        this.targetBssid = targetBssid;
    }

    public void setTargetSecurity(String targetSecurity) {
        this.targetSecurity = targetSecurity;
    }



}
