package com.branoro.msmartsdk.common.network.network;

import android.net.wifi.WifiInfo;

/**
 * Told when the phone joins or leaves a Wi-Fi network.
 */
public interface WifiNetworkEventListener {
    void onWifiConnected(WifiInfo wifiInfo);

    void onWifiDisconnected(WifiInfo wifiInfo);
}
