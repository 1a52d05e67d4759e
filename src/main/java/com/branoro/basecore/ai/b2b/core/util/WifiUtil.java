package com.branoro.basecore.ai.b2b.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前 Wi-Fi 连接信息: SSID、IP、是否 5G
 */
public class WifiUtil {

    private static WifiUtil sInstance;

    private final Context mContext;
    private final WifiManager mWifiManager;

    private WifiUtil(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtil getInstance(Context context) {
        // Only the first call's context is used. Later calls return the same instance, whatever
        // context they pass.
        if (sInstance == null) {
            synchronized (WifiUtil.class) {
                if (sInstance == null) {
                    sInstance = new WifiUtil(context);
                }
            }
        }
        return sInstance;
    }

    private WifiInfo getConnectionInfo() {
        return mWifiManager == null ? null : mWifiManager.getConnectionInfo();
    }

    /**
     * 当前连接的 SSID(去掉引号),未连接时为空串
     */
    public String getCurrentSSID() {
        WifiInfo info = getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        // This placeholder name is mapped to the same empty result as a missing SSID.
        if ("<unknown ssid>".equals(ssid)) {
            return "";
        }
        // Strips one pair of surrounding double quotes; for example, "\"Home\"" becomes Home. The
        // length check stops a lone quote character from reaching substring(1, 0).
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 当前 Wi-Fi 下本机的 IPv4 地址
     */
    public String getCurrentIp() {
        WifiInfo info = getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        // The int holds the first octet in its lowest byte, so the bytes are read from low to
        // high; for example, 0x0101A8C0 gives 192.168.1.1. With no connection info the result is
        // 0.0.0.0.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Uses the connectivity service rather than WifiManager, so it describes only the active
        // network.
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前连接的是否 5GHz 频段
     */
    public boolean isWifi5G() {
        WifiInfo info = getConnectionInfo();
        if (info == null) {
            return false;
        }
        int frequency = info.getFrequency();
        // An open range in MHz: 5180 gives true, 2412 gives false.
        return frequency > 4900 && frequency < 5900;
    }
}
