/*
 * Stand-in for the Broadcom Cooee library (com.broadcom.cooee, a vendor jar with a native .so that
 * sends Wi-Fi credentials to an unconfigured device). The native sender is not available here, so
 * this plain stand-in only counts and logs the calls and puts nothing on the air.
 */
package com.broadcom.cooee;

import android.util.Log;

public class Cooee {

    private static final String TAG = "Cooee";

    private static volatile int sendCount;

    /**
     * One round of the Cooee broadcast for the given network: SSID, password payload and the
     * caller's extra value.
     */
    public static void send(String ssid, String password, int extra) {
        sendCount++;
        if (sendCount == 1 || sendCount % 1000 == 0) {
            Log.d(TAG, "send(" + ssid + ", extra=" + extra + ") #" + sendCount + " (stand-in, nothing sent)");
        }
    }
}
