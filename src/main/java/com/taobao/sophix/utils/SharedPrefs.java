/*
 * Thin static access to one private preferences file, NAME, for ints, booleans and strings. Each
 * call looks the file up again by name, and the platform returns the same instance within a
 * process.
 */
package com.taobao.sophix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The hot-fix manager's stored state, in the "sophix_prefs" preferences.
 */
public class SharedPrefs {

    public static final String NAME = "sophix_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // commit writes to disk synchronously on the calling thread, and its success result is
        // dropped. The other put, remove and clear methods do the same.
        prefs(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    /**
     * Removes every key in this file, including the stored patch version.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }
}
