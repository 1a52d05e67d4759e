/*
 * Stand-in for the EZVIZ Open SDK's com.videogo.util.LogUtil (no registry serves the SDK): logs
 * through android.util.Log.
 */
package com.videogo.util;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debugLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void infoLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void errorLog(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
