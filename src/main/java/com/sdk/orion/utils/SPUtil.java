/*
 * Reads and writes settings in one private preferences file, fetched from OrionClient's context on
 * each call, so that context must be set before any method here runs; PublicMethod keeps its
 * generated device id here.
 */
package com.sdk.orion.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.orion.orion.OrionClient;

/**
 * The speaker client's stored settings, in the "orion_sp" preferences of OrionClient's context.
 * Missing keys read as "", 0 or false.
 */
public class SPUtil {

    public static final String SP_NAME = "orion_sp";

    public static SharedPreferences getSharedPreferences() {
        return OrionClient.getOrionContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getSharedPreferences().getString(key, "");
    }

    public static void saveString(String key, String value) {
        // apply() saves to disk in the background, but an immediate read already sees the new
        // value.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return getSharedPreferences().getInt(key, 0);
    }

    public static void saveInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        // A key stored under another type throws ClassCastException instead of giving the default.
        return getSharedPreferences().getLong(key, 0L);
    }

    public static void saveLong(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }
}
