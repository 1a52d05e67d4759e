/*
 * Callback signalled when Wi-Fi scan results are ready to read.
 */
package com.branoro.basecore.ai.b2b.core.util.wifiutils.wifiScan;

public interface WifiScanCallback {
    void onScanResultsReady();
}
