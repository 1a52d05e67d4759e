package com.branoro.msmartsdk.access.cloud.response.user;

/**
 * Result of binding or activating an appliance: its bind id, which becomes the device id.
 */
public class BindDeviceResult {
    public String id;
}
