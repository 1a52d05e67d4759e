package com.taobao.sophix.utils;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether this device can take patches, and the patch properties the app sets.
 */
public class DeviceSupport {

    /** Set to 1 with setProperty to turn patching off on this device. */
    public static final String PROPERTY_DISABLED = "disabled";

    private static final Map<String, Integer> PROPERTIES = new HashMap<>();

    /**
     * Patches load on ART (Android 5.0 and up) unless the app turned patching off.
     */
    public static synchronized boolean isSupported() {
        Integer disabled = PROPERTIES.get(PROPERTY_DISABLED);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (disabled == null || disabled == 0);
    }

    public static synchronized void setProperty(String key, int value) {
        PROPERTIES.put(key, value);
    }
}
