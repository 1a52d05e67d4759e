/*
 * Receives the list of Wi-Fi scan results once a scan has delivered them.
 */
package com.branoro.basecore.ai.b2b.core.util.wifiutils.wifiScan;

import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;

import java.util.List;

public interface ScanResultsListener {
    void onScanResults(@NonNull List<ScanResult> scanResults);
}
