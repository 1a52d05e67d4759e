package com.branoro.msmartsdk.access.cloud.response;

/**
 * Result of passing a frame to an appliance through the cloud: the appliance's reply frame
 * (encrypted with the data key, as decimal bytes).
 */
public class DeviceTransparentResult {
    public String reply;
}
