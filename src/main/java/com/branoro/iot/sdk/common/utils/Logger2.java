/*
 * A single process-wide flag gates every log call: each level method checks it and, when set,
 * forwards to the LogUtils method of the same level, and the one-argument forms log under the tag
 * "MideaSDK".
 */
package com.branoro.iot.sdk.common.utils;

import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * The SDK's log, written through the stack's LogUtils while enabled (MideaSDK.enableLog).
 */
public final class Logger2 {

    private static final String TAG = "MideaSDK";

    /**
     * Starts true, so logging works before any setEnabled call; volatile, so a change made on one
     * thread is seen by loggers on other threads.
     */
    private static volatile boolean enabled = true;

    private Logger2() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void init() {
        // The announcement is printed only while the flag is set.
        if (enabled) {
            LogUtils.i(TAG, "MideaSDK log enabled");
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            LogUtils.d(tag, msg);
        }
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            LogUtils.i(tag, msg);
        }
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            LogUtils.w(tag, msg);
        }
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            LogUtils.e(tag, msg);
        }
    }
}
