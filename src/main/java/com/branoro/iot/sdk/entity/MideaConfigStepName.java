/*
 * Each constant names one stage carried in DeviceConfigStep; they run from turning Wi-Fi on to
 * finding the device over the WAN.
 */
package com.branoro.iot.sdk.entity;

/** The steps a configuration run goes through. */
public enum MideaConfigStepName {
    ENABLE_WIFI,
    CONNECT_ROUTER,
    CONNECT_DEVICE_AP,
    FIND_DEVICE_IN_AP,
    CONNECT_DEVICE,
    WRITE_DEVICE_ID,
    GET_DEVICE_BASIC_INFO,
    WRITE_WIFI_CONFIGURATION,
    SWITCH_STA,
    RECONNECT_ROUTER,
    FIND_DEVICE_IN_ROUTER,
    FIND_DEVICE_IN_WAN
}
