package com.sdk.orion.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sdk.orion.orion.OrionClient;

import java.util.UUID;

public class PublicMethod {

    /**
     * The current time in seconds; token expiry is kept in the same unit.
     */
    public static long getSystemTimelong() {
        return System.currentTimeMillis() / 1000L;
    }

    public static String getSystemTimeString() {
        return String.valueOf(getSystemTimelong());
    }

    /**
     * The phone's Android id; where there is none, an id made once and kept in the settings.
     */
    public static String getDeviceId() {
        Context context = OrionClient.getOrionContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = SPUtil.getString("orion_device_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            SPUtil.saveString("orion_device_id", id);
        }
        return id;
    }

    /**
     * The phone's IMEI, or "" when the app may not read it (no permission, or Android 10 and up).
     */
    @SuppressWarnings("MissingPermission")
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) OrionClient.getOrionContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    /**
     * The app's version name, or "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
