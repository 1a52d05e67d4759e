/*
 * Returns one of three codes saying whether location services block Wi-Fi setup. The result is
 * LOCATION_NOT_REQUIRED below Android 6.0 and LOCATION_ENABLED when GPS or network location is on.
 * It is LOCATION_DISABLED otherwise, including when the location service is missing.
 */
package com.branoro.basecore.ai.b2b.core.util.wifiutils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * 配网前的定位可用性检查(6.0 以上扫描/读取 Wi-Fi 需要定位服务)
 */
public class LocationUtils {

    /** 系统版本不需要定位服务 */
    public static final int LOCATION_NOT_REQUIRED = 1000;
    /** 定位服务已开启 */
    public static final int LOCATION_ENABLED = 1111;
    /** 定位服务(GPS/网络定位)未开启 */
    public static final int LOCATION_DISABLED = 1112;

    public static int checkLocationAvailability(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return LOCATION_NOT_REQUIRED;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough: GPS off with network location on still gives
        // LOCATION_ENABLED.
        if (lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return LOCATION_ENABLED;
        }
        return LOCATION_DISABLED;
    }
}
