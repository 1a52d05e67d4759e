/*
 * Process-wide singleton that, once started, registers one receiver for the Wi-Fi network state,
 * Wi-Fi on/off and connectivity broadcasts, and refreshes NetworkInfo2 on each. start and stop
 * check the started flag, so the receiver is registered at most once and unregistered only while
 * registered. Both are synchronized with getInstance's lock kept separate: getInstance locks the
 * class, start and stop the instance.
 */
package com.branoro.iot.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.mqtt.network.NetworkInfo2;

/**
 * Watches the phone's network: on every Wi-Fi or connectivity change the SDK's view of the network
 * (NetworkInfo2) is read again.
 */
public class SystemActionMonitor {

    private static final String TAG = "SystemActionMonitor";

    private static SystemActionMonitor instance;

    private final Context context;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(TAG, "Network changed: " + intent.getAction());
            NetworkInfo2.getInstance().refresh();
        }
    };

    private SystemActionMonitor(Context context) {
        // The application context is kept, so the singleton does not hold an activity; a context
        // passed to any later getInstance call is ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized SystemActionMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new SystemActionMonitor(context);
        }
        return instance;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
        // Refreshed once at start, so the network view is current before the first broadcast
        // arrives.
        NetworkInfo2.getInstance().refresh();
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            context.unregisterReceiver(receiver);
        }
    }
}
