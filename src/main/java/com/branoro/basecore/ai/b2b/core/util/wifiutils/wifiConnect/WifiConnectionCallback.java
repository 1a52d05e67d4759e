/*
 * Callback pair for reporting whether a Wi-Fi connection attempt succeeded or failed.
 */
package com.branoro.basecore.ai.b2b.core.util.wifiutils.wifiConnect;

public interface WifiConnectionCallback {
    void successfulConnect();

    void errorConnect();
}
