/*
 * Asks WifiManager to switch Wi-Fi on, then polls every 200 ms until it reports enabled or the
 * timeout runs out (5000 ms unless set).
 */
package com.branoro.iot.sdk.config.task;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

/**
 * Turns Wi-Fi on and waits for it: enable() answers 0 once it is on, -1 when the time runs out.
 */
public class WifiEnabler {

    private final Context context;
    private int timeout = 5000;

    public WifiEnabler(Context context) {
        // Keeps the application context, not the context the caller passed.
        this.context = context.getApplicationContext();
    }

    public WifiEnabler setTimeout(int timeoutMs) {
        this.timeout = timeoutMs;
        return this;
    }

    public Integer enable() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            return 0;
        }
        wifiManager.setWifiEnabled(true);
        long deadline = SystemClock.elapsedRealtime() + timeout;
        while (SystemClock.elapsedRealtime() < deadline) {
            if (wifiManager.isWifiEnabled()) {
                return 0;
            }
            SystemClock.sleep(200);
        }
        // One last check after the deadline catches Wi-Fi that came up during the final sleep.
        return wifiManager.isWifiEnabled() ? 0 : -1;
    }
}
