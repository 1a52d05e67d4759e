/*
 * Saves and loads the last located city JSON string in shared preferences under one fixed key,
 * using the Context held by SDKContext.
 */
package com.branoro.libui.smart.lib.ui.location;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;

public class LocationInfoUtils {
    public static final String LOCATION_CITY_INFO = "LOCATION_CITY_INFO_DEFAULT";

    public static String getLocationInfo() {
        // Passes "" as the default value, matching what setLocationInfo stores for null.
        return (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), LOCATION_CITY_INFO, "");
    }

    public static void setLocationInfo(String locationInfo) {
        // Null is stored as "", and UserLocationHelper treats an empty string as no cached
        // location.
        if (locationInfo == null) {
            locationInfo = "";
        }
        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), LOCATION_CITY_INFO, locationInfo);
    }
}
