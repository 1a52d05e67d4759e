/*
 * Stand-in for EZVIZ's EZUIKit (com.ezvizuikit.open, the EZVIZ camera player UI kit; no registry
 * serves it). Holds the app key and access token that EZUIPlayer checks before it plays.
 */
package com.ezvizuikit.open;

import android.app.Application;

public class EZUIKit {
    static String appKey;
    static String accessToken;
    static boolean debug;

    public static void initWithAppKey(Application application, String key) {
        appKey = key;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }
}
