/*
 * Reads device identity and network details through the SDK's shared context: the Wi-Fi IPv4
 * address, the Android ID, the hardware serial, and a hashed device identifier. getUUID tries the
 * Android ID first, then the serial, then a random UUID saved under "authorize_uuid" in shared
 * preferences so that later calls reuse it.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;

import java.util.UUID;

public class DeviceUtils {
    /**
     * 格式化 IPV4 地址
     */
    public static String formatIpAddress(int paramInt) {
        // The int stores the address low byte first, and the shift binds tighter than the mask;
        // e.g. 0x0101A8C0 formats as 192.168.1.1.
        return (paramInt & 0xFF) + "." + (0xFF & paramInt >> 8) + "."
                + (0xFF & paramInt >> 16) + "." + (0xFF & paramInt >> 24);
    }

    /**
     * 获取 android ID
     *
     * @return deviceId
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(SDKContext.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取 wifi ip
     *
     * @return wifi ip address
     */
    public static String getIPAddressUsingWifi() {
        // The SDK context is cast to Application, so it must be the application context or a
        // ClassCastException follows.
        WifiManager wifiManager = (WifiManager) ((Application) SDKContext.getInstance().getContext()).getSystemService(Context.WIFI_SERVICE);
        // Returns null when Wi-Fi is switched off; when Wi-Fi is on but not connected, the address
        // is 0 and formats as 0.0.0.0.
        if (!wifiManager.isWifiEnabled()) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int i = wifiInfo.getIpAddress();
        return formatIpAddress(i);
    }

    /**
     * 获取硬件序列号
     *
     * @return 串口号 serial number
     */
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * 获取手机唯一设备编号
     */
    public static String getUUID() {
        String device = getAndroidId();
        if (TextUtils.isEmpty(device)) {
            device = getSerialNumber();
        }
        if (TextUtils.isEmpty(device)) {
            device = (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), "authorize_uuid", "");
            if (TextUtils.isEmpty(device)) {
                device = UUID.randomUUID().toString();
                SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), "authorize_uuid", device);
            }
        }
        // Whichever source supplies the value, only its MD5 hash is returned.
        return EncodeAndDecodeUtils.getInstance().encodeMD5(device);
    }
}
