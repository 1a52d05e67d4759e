/*
 * Stand-in for the EZVIZ Open SDK's com.videogo.util.Base64 (no registry serves the SDK):
 * standard Base64 without line breaks, on the framework's android.util.Base64.
 */
package com.videogo.util;

public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
