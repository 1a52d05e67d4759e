/*
 * Holds constants for Bluetooth LE provisioning: a request code, timeouts in milliseconds, service
 * and characteristic UUID strings, command templates, and the result strings matched against them.
 * Commands and results all start with LP0.1 and separate their fields with colons.
 */
package com.branoro.msmartsdk.config.orion.util;

public final class BLEProfile {

    public static final int REQUEST_ENABLE_BT = 1;
    /**
     * Durations here and in the next two constants are in milliseconds: 10, 40 and 60 seconds.
     */
    public static final long PERIOD_TIME  = 10 * 1000;
    public static final long BLE_CHECK_TIME_OUT = 40 * 1000;
    public static final long BLE_CONN_TIME_OUT = 60 * 1000;

    /**
     *  本地扫描的热点前缀
     */
    public static final String SCAN_DEVICE_NAME = "";

    /**
     * Same UUID string as UUID_CHARACTERISTIC_NOTIFY, so writes and notifications go through one
     * characteristic.
     */
    public static final String UUID_CHARACTERISTIC_WRITE = "00002a37-0000-1000-8000-00805f9b34fb";


    public static final String BLE_BRAND_NAME = "linkp";

    public static final String UUID_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";

    public static final String UUID_CHARACTERISTIC_NOTIFY = "00002a37-0000-1000-8000-00805f9b34fb";


    /**
     * Filled by ConfigUtil.getBleConnCmd with the hex-encoded SSID and the AES-encrypted, Base64
     * password.
     */
    public static final String  CONNECT_NET_CMD        = "LP0.1:NET:SSID:%s:PASS:%s";

    /**
     * Three %s slots, filled in order with the LANG, HOSTIP and CCD values.
     */
    public static final String  PHONE_INFO_CMD         = "LP0.1:INFO:LANG:%s:HOSTIP:%s:CCD:%s";


    public static final String BLE_LINK_ERROR_01          = "LP0.1:NETRES:ERR:CODE:01";

    public static final String BLE_LINK_ERROR_02          = "LP0.1:NETRES:ERR:CODE:02";

    public static final String BLE_LINK_ERROR_03          = "LP0.1:NETRES:ERR:CODE:03";

    public static final String BLE_LINK_ERROR_04          = "LP0.1:NETRES:ERR:CODE:04";

    public static final String BLE_LINK_ERROR_05          = "LP0.1:NETRES:ERR:CODE:05";

    public static final String BLE_LINK_ERROR_06          = "LP0.1:NETRES:ERR:CODE:06";

    public static final String BLE_LINK_ERROR_07          = "LP0.1:NETRES:ERR:CODE:07";

    /**
     * Prefix shared by the numbered errors: appending "03" gives BLE_LINK_ERROR_03, so a result
     * can be matched by prefix and its code read from what follows.
     */
    public static final String BLE_LINK_ERROR          = "LP0.1:NETRES:ERR:CODE:";

    public static final String BLE_LINK_START          = "LP0.1:NETRES:START";

    public static final String BLE_LINK_CONNECT        = "LP0.1:NETRES:CONNECT";

    public static final String BLE_LINK_OK             = "LP0.1:NETRES:DHCPOK:IP";

}
