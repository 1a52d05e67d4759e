package com.branoro.iot.sdk.config;

/** How a second gateway reaches the network: over Wi-Fi (WLAN) or by cable. */
public enum ConfigMode {
    MQTT_SECOND_GATEWAY_CONFIG_BY_WALN,
    MQTT_SECOND_GATEWAY_CONFIG_BY_RETICLE
}
