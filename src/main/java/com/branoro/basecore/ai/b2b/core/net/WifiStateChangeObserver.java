/*
 * Callbacks for the Wi-Fi disabled and connected notifications sent by WifiStateBroadcastReceiver.
 */
package com.branoro.basecore.ai.b2b.core.net;

public interface WifiStateChangeObserver {

    void onWifiDisabled();
    void onWifiConnected();
}
