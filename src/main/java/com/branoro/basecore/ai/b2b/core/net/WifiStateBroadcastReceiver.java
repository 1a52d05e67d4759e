/*
 * Receives Wi-Fi broadcasts and passes two of them on to observers held in a static list shared by
 * every receiver instance. A Wi-Fi state change to disabled calls onWifiDisabled on each
 * registered observer. A network state change whose NetworkInfo is CONNECTED calls
 * onWifiConnected, and other states are only logged. Observers are added and removed through the
 * static methods, apart from when the receiver itself is registered with the system.
 */
package com.branoro.basecore.ai.b2b.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;

public class WifiStateBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "WifiStateBroadcastReceiver";

    /**
     * Static, so registrations outlive any receiver instance; duplicates are allowed, and an
     * observer registered twice is notified twice.
     */
    public static ArrayList<WifiStateChangeObserver> mWifiStateChangeObservers=new ArrayList<>();

    public static void registerObserver(WifiStateChangeObserver wifiStateChangeObserver) {
        if (mWifiStateChangeObservers == null) {
            mWifiStateChangeObservers = new ArrayList<>();
        }
        mWifiStateChangeObservers.add(wifiStateChangeObserver);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so an observer added twice needs two
     * removals.
     */
    public static void removeRegisterObserver(WifiStateChangeObserver wifiStateChangeObserver) {
        if (mWifiStateChangeObservers != null && mWifiStateChangeObservers.contains(wifiStateChangeObserver)) {
            mWifiStateChangeObservers.remove(wifiStateChangeObserver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra defaults to WIFI_STATE_DISABLING, which is only logged, so no
            // observer is called.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    LogUtils.d(TAG, "wifiStateWifiManager.WIFI_STATE_DISABLED");
                    if (mWifiStateChangeObservers != null) {
                        for (WifiStateChangeObserver observer : mWifiStateChangeObservers) {
                            observer.onWifiDisabled();
                        }
                    }
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    LogUtils.d(TAG, "wifiStateWifiManager.WIFI_STATE_DISABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    LogUtils.d(TAG, "wifiStateWifiManager.WIFI_STATE_ENABLED");
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    LogUtils.d(TAG, "wifiStateWifiManager.WIFI_STATE_ENABLING");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    LogUtils.d(TAG, "wifiStateWifiManager.WIFI_STATE_UNKNOWN");
                    break;
                default:
            }
        }

        // Checked as a separate if rather than else: the two action strings differ, so at most one
        // block runs for a given intent.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                boolean isConnected = (info.getState() == NetworkInfo.State.CONNECTED);
                LogUtils.d(TAG, "isConnected" + isConnected);
                // Any other network state, such as disconnected, notifies no observer.
                if (isConnected) {
                    LogUtils.d(TAG, "wifiStateWifiManager.WIFI_CONNECTED");
                    if (mWifiStateChangeObservers != null) {
                        for (WifiStateChangeObserver observer : mWifiStateChangeObservers) {
                            observer.onWifiConnected();
                        }
                    }
                }
            }
        }
    }
}
