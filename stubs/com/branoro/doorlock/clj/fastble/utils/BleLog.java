/*
 * Stand-in for the FastBle BLE library (package com.clj.fastble), which this project vendors
 * under com.branoro.doorlock.clj.fastble and which no registry here serves. Written from the
 * door-lock code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.doorlock.clj.fastble.utils;

import android.util.Log;

/**
 * Log of the door-lock BLE layer; BleManager.enableLog switches it on or off.
 */
public final class BleLog {

    public static final String defaultTag = "FastBle";

    public static boolean isPrint = true;

    private BleLog() {
    }

    public static void d(String msg) {
        d(defaultTag, msg);
    }

    public static void d(String tag, String msg) {
        if (isPrint && msg != null)
            Log.d(tag, msg);
    }

    public static void i(String msg) {
        i(defaultTag, msg);
    }

    public static void i(String tag, String msg) {
        if (isPrint && msg != null)
            Log.i(tag, msg);
    }

    public static void w(String msg) {
        w(defaultTag, msg);
    }

    public static void w(String tag, String msg) {
        if (isPrint && msg != null)
            Log.w(tag, msg);
    }

    public static void e(String msg) {
        e(defaultTag, msg);
    }

    public static void e(String tag, String msg) {
        if (isPrint && msg != null)
            Log.e(tag, msg);
    }
}
