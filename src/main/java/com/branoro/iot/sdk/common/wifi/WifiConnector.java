/*
 * Joins a network in four steps: it builds a WifiConfiguration from the SSID, the scan
 * capabilities and the password, adds it, and enables it. It then polls every 500 ms until the
 * phone reports that SSID, the added network shows as disabled, or the deadline passes. Each
 * connect call blocks its thread for up to the timeout.
 */
package com.branoro.iot.sdk.common.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.common.utils.DeviceTypeUtils;
import com.branoro.iot.sdk.common.utils.Logger2;

/**
 * Joins the phone to a Wi-Fi network and waits for it. connect() answers 0 when joined, -2 on
 * timeout, -3 when the network turned the password down, -1 on any other failure.
 */
public class WifiConnector {

    private static final String TAG = "WifiConnector";

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_TIMEOUT = -2;
    public static final int RESULT_PASSWORD_WRONG = -3;

    public static final int DEFAULT_TIMEOUT = 30 * 1000;

    /**
     * Looked up again on each call, from the SDK's context through its application context.
     */
    private WifiManager wifiManager() {
        Context context = MideaSDK.getInstance().getContext();
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isEnabled() {
        return wifiManager().isWifiEnabled();
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager().getConnectionInfo();
    }

    /**
     * Blocks until the phone is on ssid or the time (ms; null: 30 s) runs out. Already on it: 0 at
     * once. security is the scan capabilities string ("[WPA2-PSK-CCMP][ESS]", "[WEP]", "" open).
     */
    public int connect(String ssid, String security, String password, Integer timeoutMs) {
        if (TextUtils.isEmpty(ssid)) {
            return RESULT_FAILED;
        }
        // This check runs before anything is added, so a call for the network the phone is already
        // on adds nothing.
        if (isConnectedTo(ssid)) {
            return RESULT_OK;
        }
        WifiManager wifiManager = wifiManager();
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes SSIDs and keys wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        String caps = security == null ? "" : security.toUpperCase();
        // WPA is tested first, so a capabilities string that names both WPA and WEP is set up as
        // WPA-PSK.
        if (caps.contains("WPA")) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (caps.contains("WEP")) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        // Passing true to enableNetwork also disables the other configured networks, so the phone
        // moves to this one.
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            Logger2.warn(TAG, "Cannot add network " + ssid);
            return RESULT_FAILED;
        }
        wifiManager.reconnect();
        // elapsedRealtime is monotonic, so changing the wall clock does not stretch the wait. A
        // timeout of zero or less skips the loop and answers -2 at once.
        long deadline = SystemClock.elapsedRealtime() + (timeoutMs == null ? DEFAULT_TIMEOUT : timeoutMs);
        while (SystemClock.elapsedRealtime() < deadline) {
            if (isConnectedTo(ssid)) {
                return RESULT_OK;
            }
            for (WifiConfiguration c : safeConfigs(wifiManager)) {
                // A DISABLED status on the network just added is taken to mean the password was
                // turned down.
                if (c.networkId == networkId && c.status == WifiConfiguration.Status.DISABLED) {
                    return RESULT_PASSWORD_WRONG;
                }
            }
            SystemClock.sleep(500);
        }
        return RESULT_TIMEOUT;
    }

    private boolean isConnectedTo(String ssid) {
        WifiInfo info = getConnectionInfo();
        // The match is exact and case-sensitive against the unquoted SSID.
        return info != null && ssid.equals(DeviceTypeUtils.normalizeSsid(info.getSSID()));
    }

    private static java.util.List<WifiConfiguration> safeConfigs(WifiManager wifiManager) {
        try {
            java.util.List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            // A null list or a SecurityException gives an empty list. That only skips the password
            // check: the loop still waits for the connection or the deadline.
            return list != null ? list : java.util.Collections.<WifiConfiguration>emptyList();
        } catch (SecurityException e) {
            return java.util.Collections.emptyList();
        }
    }
}
