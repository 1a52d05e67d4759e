/*
 * Reads the connection type, Wi-Fi name and DNS servers from system services of the context that
 * OrionClient.init stored. Each method returns a fallback text instead of throwing when that
 * context, the service or the network is missing.
 */
package com.h.q;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sdk.orion.orion.OrionClient;

import java.net.InetAddress;
import java.util.List;

/**
 * Network facts for the request helper's diagnostic lines, read through the speaker client's
 * context.
 */
public class NetUtils {

    /**
     * "WIFI", "MOBILE", another type name ("UNKNOWN" when it has none), or "NONE" when not connected.
     */
    public static String getNetworkType() {
        // Null until OrionClient.init has run; it is then handled like a missing network.
        ConnectivityManager cm = connectivity();
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        String type = info.getTypeName();
        // getTypeName gives names such as "WIFI" or "MOBILE"; upper-casing makes a lower-case name
        // match those.
        return type == null ? "UNKNOWN" : type.toUpperCase();
    }

    public static String getWiFiNameMsg() {
        Context context = OrionClient.getOrionContext();
        WifiManager wm = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // The label is always present, so a missing Wi-Fi service still yields "  wifiName = "
        // with nothing after it.
        return "  wifiName = " + (info == null ? "" : info.getSSID());
    }

    /**
     * The DNS servers of the active network, comma separated; empty when unknown.
     */
    public static String getDnsServers() {
        ConnectivityManager cm = connectivity();
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        if (properties == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        List<InetAddress> servers = properties.getDnsServers();
        // Joined without spaces, so two servers a and b give "a,b"; an empty list gives "".
        for (InetAddress server : servers) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(server.getHostAddress());
        }
        return sb.toString();
    }

    /**
     * Each public method shares this lookup, so all of them degrade together when no context is
     * set.
     */
    private static ConnectivityManager connectivity() {
        Context context = OrionClient.getOrionContext();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
