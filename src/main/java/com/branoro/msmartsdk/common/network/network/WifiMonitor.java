/*
 * Declares the Wi-Fi operations the SDK calls on the phone. parseCapability yields the same
 * SecurityType values that the SSID overload of connectWifiAccessPoint takes, which links the two
 * connect paths.
 */
package com.branoro.msmartsdk.common.network.network;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.common.network.OnGetScanResultEventListener;

import java.util.List;

/**
 * The phone's Wi-Fi: state, scan, connect to an access point, security of a capabilities string.
 * Implemented by {@link com.branoro.msmartsdk.b2blibs.common.network.WifiMonitorImpl}.
 */
public interface WifiMonitor {

    /**
     * Code that stores or compares ordinal values depends on this declaration order.
     */
    enum SecurityType {
        SECURITY_TYPE_NONE,
        SECURITY_TYPE_WEP,
        SECURITY_TYPE_PSK,
        SECURITY_TYPE_EAP
    }

    boolean addOnGetScanResultEventListener(OnGetScanResultEventListener listener);

    boolean removeOnGetScanResultEventListener(OnGetScanResultEventListener listener);

    /**
     * Here the caller names the security type itself. The ScanResult overload below instead takes
     * the SSID and capabilities from the scan result.
     */
    int connectWifiAccessPoint(String ssid, SecurityType securityType, Bundle attributes);

    int connectWifiAccessPoint(ScanResult result, Bundle attributes);

    WifiInfo getConnectWifiInfo();

    boolean isWifiConnected();

    boolean disconnect();

    boolean isWifiEnabled();

    boolean enableWifi();

    boolean disableWifi();

    boolean startScanWifiAccessPoint();

    List<ScanResult> getScanResultList();

    SecurityType parseCapability(String capability);
}
