/*
 * Reads the active network from ConnectivityManager and reports availability, connection, Wi-Fi
 * status or a coarse type. Every check goes through activeInfo, so a missing service or no active
 * network reads as false or NONE.
 */
package com.branoro.libui.smart.lib.ui.netstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态与类型
 */
public class NetUtils {

    public enum NetType {
        WIFI, CMNET, CMWAP, NONE
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前网络类型: Wi-Fi、移动网络(cmwap 接入点为 CMWAP,其余为 CMNET)或无网络
     */
    public static NetType getAPNType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        // Mobile data maps to CMNET only when the extra info equals cmnet ignoring case; any other
        // or null extra yields CMWAP.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String extra = info.getExtraInfo();
            if (extra != null && extra.toLowerCase().equals("cmnet")) {
                return NetType.CMNET;
            }
            return NetType.CMWAP;
        }
        // Connected networks of any other type also report NONE.
        return NetType.NONE;
    }
}
