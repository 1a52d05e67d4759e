package com.branoro.iot.sdk.mqtt.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.common.utils.DeviceTypeUtils;

/**
 * The Wi-Fi the phone is on, read from the system: its SSID and the address of its gateway (the
 * host the gateway's MQTT broker runs on).
 */
public class NetworkInfo2 {

    private static final NetworkInfo2 INSTANCE = new NetworkInfo2();

    private volatile String ssid;
    private volatile String ipAddress;

    public static NetworkInfo2 getInstance() {
        return INSTANCE;
    }

    public synchronized void refresh() {
        if (MideaSDK.getInstance().mContext == null || MideaSDK.getInstance().getContext() == null) {
            return;
        }
        WifiManager wifiManager = (WifiManager) MideaSDK.getInstance().getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        ssid = info == null ? null : DeviceTypeUtils.normalizeSsid(info.getSSID());
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        ipAddress = dhcp == null ? null : intToIp(dhcp.gateway);
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /** The gateway's address, read afresh. */
    public String getIpAddress() {
        refresh();
        return ipAddress;
    }

    public String getSsid() {
        refresh();
        return ssid;
    }
}
