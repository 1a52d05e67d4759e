package com.branoro.iot.sdk.config;

/** How a device gets the router's credentials: through its own hotspot (AP) or by multicast (MLC). */
public enum ConfigType {
    TYPE_AP,
    TYPE_MLC
}
