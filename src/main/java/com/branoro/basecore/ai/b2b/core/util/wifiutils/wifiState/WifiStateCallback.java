/*
 * Callback invoked once Wi-Fi is reported as enabled.
 */
package com.branoro.basecore.ai.b2b.core.util.wifiutils.wifiState;

public interface WifiStateCallback {
    void onWifiEnabled();
}
