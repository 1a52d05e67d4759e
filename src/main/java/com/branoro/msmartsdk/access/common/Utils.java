/*
 * Static helpers that derive device IDs and display names from serial numbers, SSIDs and device
 * types, wrap AES encryption with the SDK's shared data key, and test for the main thread. Both
 * getDeviceName overloads look the type name up through the DBManager device-type DAO and log and
 * return null when it is missing or empty. The AES wrappers print any exception and return null.
 */
package com.branoro.msmartsdk.access.common;

import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

public final class Utils {

    /**
     * An empty SN or type gives twelve zeros. Otherwise the ID is the hex of the four bytes
     * Util.intToBytes makes from the SN's hashCode, then the type with every "0x" removed, then
     * "FF", so type "0xAC" ends the ID with "ACFF".
     */
    public static String createDeviceId(String deviceSN, String deviceType) {
        StringBuilder deviceId = new StringBuilder("");

        if (TextUtils.isEmpty(deviceSN) || TextUtils.isEmpty(deviceType)) {
            deviceId.append("000000000000");
        } else {
            deviceId.append(Util.bytesToHexString(Util.intToBytes(deviceSN.hashCode()))).append(deviceType.replace("0x", "")).append("FF");
        }
        return deviceId.toString();
    }

    /**
     * Needs an SSID of at least 8 characters, or a non-null SN of at least 8 when the SSID is
     * empty; shorter input throws StringIndexOutOfBoundsException. SSID "ABCDEFGHIJKL" with no
     * type name gives "EF" plus "EFGH", that is "EFEFGH".
     */
    public static String createDeviceName(String deviceTypeName, String deviceSSID, String sn) {
        String name = "";
        if (!TextUtils.isEmpty(deviceSSID)) {
            String typeSub = deviceSSID.substring(4, 6);
            name = TextUtils.isEmpty(deviceTypeName) ? typeSub : deviceTypeName;
            String sub = deviceSSID.substring(deviceSSID.length() - 8, deviceSSID.length() - 4);
            return String.format("%s%s", name, sub);
        }
        // The SN path uses characters 6 and 7 as the fallback name and the last four characters as
        // the suffix, with no separator.
        String typeSub = sn.substring(6, 8);
        name = TextUtils.isEmpty(deviceTypeName) ? typeSub : deviceTypeName;
        String sub = sn.substring(sn.length() - 4, sn.length());
        return String.format("%s%s", name, sub);
    }

    /**
     * AES128 解密
     */
    public static String decodeAES128(String content) {
        // The key is read from SDKContext on every call, and any exception becomes a null return,
        // so callers must check for null.
        String dataKey = SDKContext.getInstance().getDataKey();
        String decodeMsg;
        try {
            decodeMsg = EncodeAndDecodeUtils.getInstance().decodeAES(content, dataKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return decodeMsg;
    }

    /**
     * AES128 加密
     */
    public static String encodeAES128(String content) {
        String dataKey = SDKContext.getInstance().getDataKey();
        String encodeMsg;
        try {
            encodeMsg = EncodeAndDecodeUtils.getInstance().encodeAES(content, dataKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return encodeMsg;
    }

    /**
     * sn must have at least 8 characters; an SN ending in "12345678" gives the suffix "_1234".
     */
    public static String getDeviceName(String deviceType, String sn) {
        String type;
        DeviceTypeName name = DBManager.getInstance().getDeviceTypeNameDao().query(deviceType);
        type = name != null ? name.getDeviceTypeName() : "";

        if (TextUtils.isEmpty(type)) {
            LogUtils.e("type is null:" + deviceType);
            return null;
        }

        return type + "_" + sn.substring(sn.length() - 8, sn.length() - 4);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static String getDeviceName(DeviceScanResult deviceScanResult) {

        String type = "";
        // A nonzero device type is queried as "0x" plus its hex. Otherwise the type code is the
        // text between the first and second underscore of the SSID, so "AB_CD_EF" queries "0xCD".
        // With type 0 the SSID must be non-null, and an SSID with only one underscore makes
        // substring throw.
        if (deviceScanResult.getDeviceType() != 0) {
            DeviceTypeName name = DBManager.getInstance().getDeviceTypeNameDao()
                    .query("0x" + Util.byteToHexString(deviceScanResult.getDeviceType()));
            type = name != null ? name.getDeviceTypeName() : "";
        } else {
            String ssid = deviceScanResult.getDeviceSSID();
            int index = ssid.indexOf("_");
            if (index != -1) {
                index++;
                int indexEnd = ssid.indexOf("_", index);
                DeviceTypeName name = DBManager.getInstance().getDeviceTypeNameDao()
                        .query("0x" + ssid.substring(index, indexEnd));
                type = name != null ? name.getDeviceTypeName() : "";
            }
        }
        if (TextUtils.isEmpty(type)) {
            LogUtils.e("type is null:" + deviceScanResult.toString());
            return null;
        }

        // There is no underscore here. The suffix is the four SN characters ending four before its
        // end when the SSID is empty, else the SSID's last four characters.
        return type + (TextUtils.isEmpty(deviceScanResult.getDeviceSSID()) ?
                deviceScanResult.getDeviceSN().substring(deviceScanResult.getDeviceSN().length() - 8, deviceScanResult.getDeviceSN().length() - 4)
                : deviceScanResult.getDeviceSSID().substring(deviceScanResult.getDeviceSSID().length() - 4, deviceScanResult.getDeviceSSID().length()));
    }


}
