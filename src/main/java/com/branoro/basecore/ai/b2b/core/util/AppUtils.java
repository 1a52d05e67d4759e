/*
 * Static helpers that read facts about the running app and device through a Context passed on each
 * call. They cover clipboard copying, manifest meta-data, a channel name from a bundled asset,
 * package and version names, status bar height, GPS state, and a package-name check. The helpers
 * keep no shared state. isSelfApp builds on getPackageName, and most lookups catch their checked
 * exceptions and fall back to null, an empty string, the text "null" or 0 instead of throwing.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public class AppUtils {

    /**
     * Log tag used by getVersionName.
     */
    public static final String TAG = "PhoneUtil";

    public static void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the trimmed text, so leading and trailing whitespace is dropped; a null content
        // throws NullPointerException before anything is copied.
        cmb.setText(content.trim());
    }

    public static String getAppMetaData(final Context ctx, String key) {
        String resultData = null;
        // A null context or an empty key returns null without querying the package manager.
        if (ctx == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                // GET_META_DATA is required for the platform to fill metaData; without the flag
                // metaData stays null and every key would read as absent.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // An absent key leaves resultData null, so callers cannot tell a missing
                        // key from a lookup failure.
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    public static String getChannelConfig(Context context) {
        String channel = null;
        try {
            // Only the first line of the asset is used as the channel.
            BufferedReader reader = new BufferedReader(new InputStreamReader
                    (context.getResources().getAssets().open("umeng_channel")));
            channel = reader.readLine();
            channel = channel.trim();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty or failed read yields the literal text "null", not a null reference.
        return TextUtils.isEmpty(channel) ? "null" : channel;
    }

    /**
     * Synchronized on the class. Any exception, including the NullPointerException from a null
     * context, is logged and turned into a null result.
     */
    public static synchronized String getPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    //获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        try {
            // Looks up the platform's internal dimen class by reflection, because the status bar
            // height resource id is not in the public R class.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The static field holds the resource id; its string form is parsed back to an int and
            // then resolved to pixels for this context.
            int x = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // 0 is returned when the class, the field or the resource cannot be read.
        return 0;
    }

    /**
     * 获取版本号名
     *
     * @return 当前应用的版本名
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // info.versionName can itself be null if the manifest sets none, so the empty-string
            // default only covers the NameNotFoundException case.
            versionName = info.versionName;
            LogUtils.d(TAG, "versionCode =============" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getVersionName exception:" + e.getMessage());
        }
        return versionName;
    }

    /**
     * 判断gps是否打开
     */
    public static final boolean isGPSOpen(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider; network-based location is not considered.
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        return gps;
    }

    public static boolean isSelfApp(Context context) {
        boolean result = true;
        String packageName = getPackageName(context);
        // Uses contains rather than startsWith, so any package name containing either hard-coded
        // string counts. A null or empty name from getPackageName gives false.
        if (TextUtils.isEmpty(packageName) || !(packageName.contains("com.mideadc.smartlife")
                || packageName.contains("com.remac.smartlife"))) {
            result = false;
        }
        return result;
    }
}
