package com.branoro.iot.sdk.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in its own preferences: where the LAN scan is sent and heard, and the
 * device's TCP port when a reply gives none.
 */
public class SdkConfigHolder {

    private static final String PREFS = "midea_iot_sdk";
    private static final String KEY_BROADCAST_ADDRESS = "broadcast_address";
    private static final String KEY_SCAN_PORT = "scan_port";
    private static final String KEY_RECEIVE_PORT = "receive_port";

    public static final String DEFAULT_BROADCAST_ADDRESS = "255.255.255.255";
    public static final int DEFAULT_SCAN_PORT = 6445;
    public static final int DEFAULT_RECEIVE_PORT = 7083;

    private static final SdkConfigHolder INSTANCE = new SdkConfigHolder();

    private SharedPreferences prefs;

    public static SdkConfigHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized String getBroadcastAddress() {
        return prefs == null ? DEFAULT_BROADCAST_ADDRESS
                : prefs.getString(KEY_BROADCAST_ADDRESS, DEFAULT_BROADCAST_ADDRESS);
    }

    public synchronized void setBroadcastAddress(String address) {
        prefs.edit().putString(KEY_BROADCAST_ADDRESS, address).apply();
    }

    public synchronized int getScanPort() {
        return prefs == null ? DEFAULT_SCAN_PORT : prefs.getInt(KEY_SCAN_PORT, DEFAULT_SCAN_PORT);
    }

    public synchronized void setScanPort(int port) {
        prefs.edit().putInt(KEY_SCAN_PORT, port).apply();
    }

    /** 0 lets the system pick the port; replies come back to whatever port the scan left from. */
    public synchronized int getReceivePort() {
        return prefs == null ? DEFAULT_RECEIVE_PORT : prefs.getInt(KEY_RECEIVE_PORT, DEFAULT_RECEIVE_PORT);
    }

    public synchronized void setReceivePort(int port) {
        prefs.edit().putInt(KEY_RECEIVE_PORT, port).apply();
    }
}
