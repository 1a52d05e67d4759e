package com.branoro.msmartsdk.b2blibs.common.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Wi-Fi facts the configuration flows need: the BSSID of a network by its SSID (from the last
 * scan) or of the connected one, and the phone's own MAC address.
 */
public class NetworkUtil {

    /**
     * The BSSID of the strongest access point named ssid in the last scan, or null.
     */
    public static String scanBSSID(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || TextUtils.isEmpty(ssid)) {
            return null;
        }
        String plain = trimQuotes(ssid);
        List<ScanResult> results = wifiManager.getScanResults();
        ScanResult best = null;
        if (results != null) {
            for (ScanResult result : results) {
                if (plain.equals(result.SSID) && (best == null || result.level > best.level)) {
                    best = result;
                }
            }
        }
        return best == null ? null : best.BSSID;
    }

    /**
     * The BSSID of the connected network, or null when not connected.
     */
    public static String getCurrentBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /**
     * The MAC address of the Wi-Fi interface (wlan0) as "aa:bb:cc:dd:ee:ff", or "" when unknown.
     */
    public static String getLocalMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    private static String trimQuotes(String ssid) {
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
