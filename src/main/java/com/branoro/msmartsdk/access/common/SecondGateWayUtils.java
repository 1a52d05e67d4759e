package com.branoro.msmartsdk.access.common;

import android.text.TextUtils;

/**
 * Tells a second-generation gateway (model MSGW-GA014) from its serial number: the product type at
 * chars 4-6 is "16" (gateway) and the 8-char model code at chars 9-17 names model GA014.
 */
public class SecondGateWayUtils {

    public static final String GATEWAY_TYPE = "16";
    public static final String SECOND_GATEWAY_MODEL = "GA014";

    public static boolean isSecondGateWayDevice(String sn) {
        if (TextUtils.isEmpty(sn) || sn.length() < 17) {
            return false;
        }
        return GATEWAY_TYPE.equalsIgnoreCase(sn.substring(4, 6))
                && sn.substring(9, 17).toUpperCase().endsWith(SECOND_GATEWAY_MODEL);
    }
}
