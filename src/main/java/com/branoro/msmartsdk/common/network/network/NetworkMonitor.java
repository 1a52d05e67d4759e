package com.branoro.msmartsdk.common.network.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.b2blibs.common.network.WifiMonitorImpl;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Watches the phone's Wi-Fi connection and tells the registered listeners when it connects or
 * disconnects; holds the {@link WifiMonitor}. Works on the SDK context's application context.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;

    public static synchronized NetworkMonitor getInstance() {
        Context context = SDKContext.getInstance().getContext();
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    private final Context appContext;
    private final WifiMonitor wifiMonitor;
    private final Set<WifiNetworkEventListener> listeners = new CopyOnWriteArraySet<>();
    private boolean receiverRegistered;
    private Boolean lastConnected;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) {
                return;
            }
            boolean connected = info.isConnected();
            if (lastConnected != null && lastConnected == connected) {
                return;
            }
            lastConnected = connected;
            WifiInfo wifiInfo = wifiMonitor.getConnectWifiInfo();
            for (WifiNetworkEventListener listener : listeners) {
                if (connected) {
                    listener.onWifiConnected(wifiInfo);
                } else {
                    listener.onWifiDisconnected(wifiInfo);
                }
            }
        }
    };

    private NetworkMonitor(Context context) {
        appContext = context.getApplicationContext();
        wifiMonitor = new WifiMonitorImpl(appContext);
    }

    public WifiMonitor getWifiMonitor() {
        return wifiMonitor;
    }

    public synchronized void registerWifiNetworkEventListener(WifiNetworkEventListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
        if (!receiverRegistered) {
            appContext.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            receiverRegistered = true;
        }
    }

    public synchronized void unRegisterWifiNetworkEventListener(WifiNetworkEventListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiverRegistered) {
            appContext.unregisterReceiver(receiver);
            receiverRegistered = false;
            lastConnected = null;
        }
    }
}
