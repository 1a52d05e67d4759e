/*
 * Stand-in for the EZVIZ Open SDK (com.videogo; no registry serves it): what a probe learned
 * about a camera before it is added.
 */
package com.videogo.openapi.bean;

public class EZProbeDeviceInfo {
    private final int status;

    public EZProbeDeviceInfo(int status) {
        this.status = status;
    }

    /** 1 online, 2 offline. */
    public int getStatus() {
        return status;
    }
}
