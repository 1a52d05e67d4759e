package com.branoro.iot.sdk.common.utils;

import android.text.TextUtils;

import com.branoro.iot.sdk.local.codec.HexUtils2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device SSIDs read "brand_TYPE_xxxx" (e.g. "midea_ac_1a2b"): the middle part is the device type.
 * Also builds the id written to a device that has none.
 */
public final class DeviceTypeUtils {

    private DeviceTypeUtils() {
    }

    /** "midea_ac_1a2b" -> "0xAC"; null when the SSID has no type part. */
    public static String typeFromSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        String[] parts = normalizeSsid(ssid).split("_");
        if (parts.length < 2 || TextUtils.isEmpty(parts[1])) {
            return null;
        }
        return "0x" + parts[1].toUpperCase();
    }

    public static String getTypeFromSsid(String ssid) {
        return typeFromSsid(ssid);
    }

    /** WifiInfo wraps SSIDs in double quotes; this drops them. */
    public static String normalizeSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * A new device id (12 hex digits, as sent): the first five bytes of the MD5 of the SN, then the
     * type byte ("0xAC" or "AC"; 0 when it cannot be read).
     */
    public static String buildDeviceId(String sn, String type) {
        byte[] id = new byte[6];
        byte[] digest = md5(sn == null ? "" : sn);
        System.arraycopy(digest, 0, id, 0, 5);
        id[5] = typeByte(type);
        return HexUtils2.bytesToHex(id);
    }

    public static String convertSn(String sn, String type) {
        return buildDeviceId(sn, type);
    }

    private static byte typeByte(String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }
        try {
            return (byte) Integer.parseInt(type.replace("0x", "").replace("0X", ""), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
