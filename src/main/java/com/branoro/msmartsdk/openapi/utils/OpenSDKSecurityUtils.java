/*
 * Public string constants: one OpenSDK identifier, plus separate secret strings for the SIT and
 * PROD settings.
 */
package com.branoro.msmartsdk.openapi.utils;

public class OpenSDKSecurityUtils {
    public static final String OPENSDK_ID = "YOUR_OPENSDK_ID";
    public static final String OPENSDK_SECRET_SIT = "YOUR_OPENSDK_SECRET_SIT";
    public static final String OPENSDK_SECRET_PROD = "YOUR_OPENSDK_SECRET_PROD";
}
