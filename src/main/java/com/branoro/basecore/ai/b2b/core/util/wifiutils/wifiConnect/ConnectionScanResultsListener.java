package com.branoro.basecore.ai.b2b.core.util.wifiutils.wifiConnect;

import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Interface for handle connections with lists of scan results.
 */
public interface ConnectionScanResultsListener {

    /**
     * Connect to the scan result provided in the parameter.
     *
     * @param results the scan results from a scan results callback.
     * @return the scan result you wish to connect to. You can return null if you wish to cancel
     * the connection at this point.
     */
    @Nullable ScanResult onConnectWithScanResult(@NonNull List<ScanResult> results);
}
