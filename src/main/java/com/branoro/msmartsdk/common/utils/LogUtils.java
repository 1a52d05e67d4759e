package com.branoro.msmartsdk.common.utils;

import android.util.Log;

/**
 * The stack's log: every call goes to android.util.Log under the caller's tag, or under the SDK's own
 * tag where the caller gives none.
 */
public class LogUtils {

    private static final String TAG = "MSmartSDK";

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Logs msg followed by data as hex. */
    public static void e(String tag, String msg, byte[] data) {
        StringBuilder hex = new StringBuilder(msg);
        if (data != null) {
            for (byte b : data) {
                hex.append(String.format("%02x", b));
            }
        }
        e(tag, hex.toString());
    }
}
