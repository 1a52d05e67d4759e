/*
 * Keeps a static cancellation flag, set by cancel and read by isCancelled, and an entry point that
 * runs its work on a new thread.
 */
package com.lorreno.opensdk.softap;

import android.os.Handler;

public class LCOpenSDK_SoftAPConfig {
    /**
     * Equal to Integer.MAX_VALUE.
     */
    public static final int MSG_WHAT = 2147483647;
    public static final String TAG = "LCOpenSDK_SoftAPConfig";
    /**
     * Static, so one cancel call is seen by every caller in the process; no shown code resets it
     * to false.
     */
    public static boolean cancelled = false;

    public static boolean isCancelled() {
        return cancelled;
    }

    public static void cancel() {
        cancelled = true;
    }

    public static void startSoftAPConfig(final String str, String str2, final String str3, final String str4, final Handler handler, final int i) {
        new Thread(new Runnable() {
            public void run() {
            }
        }).start();
    }
}
