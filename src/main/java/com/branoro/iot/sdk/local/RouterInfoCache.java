package com.branoro.iot.sdk.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.iot.sdk.MideaSDK;

/**
 * Routers a device was put on: SSID -> password, kept in the SDK's preferences so a later
 * configuration can offer them.
 */
public class RouterInfoCache {

    private static final String PREFS = "midea_iot_routers";

    private static final RouterInfoCache INSTANCE = new RouterInfoCache();

    public static RouterInfoCache getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return MideaSDK.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveRouter(String ssid, String password) {
        if (ssid == null) {
            return;
        }
        prefs().edit().putString(ssid, password == null ? "" : password).apply();
    }

    /** The password saved for ssid, or null. */
    public String getPassword(String ssid) {
        return ssid == null ? null : prefs().getString(ssid, null);
    }
}
