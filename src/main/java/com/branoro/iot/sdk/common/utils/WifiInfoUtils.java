/*
 * Reads the phone's current connection through the SDK's context and turns it into one line of
 * text for error reports. Also maps a radio frequency in MHz to its Wi-Fi channel number.
 */
package com.branoro.iot.sdk.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.iot.sdk.MideaSDK;

/**
 * The phone's current Wi-Fi, as error reports carry it.
 */
public final class WifiInfoUtils {

    private WifiInfoUtils() {
    }

    /** "ssid=...,bssid=...,rssi=...,frequency=..." of the current connection; "" when unknown. */
    public static String getWifiInfo() {
        // When the SDK has no context yet, the answer is "" rather than an exception.
        Context context = MideaSDK.getInstance().mContext != null ? MideaSDK.getInstance().getContext() : null;
        if (context == null) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null) {
            return "";
        }
        // normalizeSsid strips the surrounding quotes, so the report shows the bare network name.
        return "ssid=" + DeviceTypeUtils.normalizeSsid(info.getSSID())
                + ",bssid=" + info.getBSSID()
                + ",rssi=" + info.getRssi()
                + ",frequency=" + info.getFrequency();
    }

    /** 2412 MHz -> 1 ... 2472 -> 13, 2484 -> 14, 5 GHz -> (f - 5000) / 5; 0 when unknown. */
    public static int frequencyToChannel(int frequency) {
        // 2484 lies off the 5 MHz grid: the 2.4 GHz formula would give (2484 - 2412) / 5 + 1 = 15.
        if (frequency == 2484) {
            return 14;
        }
        if (frequency >= 2412 && frequency < 2484) {
            // Example: 2437 gives 25 / 5 + 1 = 6.
            return (frequency - 2412) / 5 + 1;
        }
        if (frequency >= 5000 && frequency <= 5900) {
            // Example: 5180 gives 180 / 5 = 36.
            return (frequency - 5000) / 5;
        }
        return 0;
    }
}
