/*
 * Stand-in for the EZVIZ Open SDK (com.videogo; no registry serves it): one storage card of a
 * camera. Status 0 normal, 1 storage medium error, 2 not formatted, 3 formatting.
 */
package com.videogo.openapi.bean;

public class EZStorageStatus {
    private int status;
    private int formatRate;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFormatRate() {
        return formatRate;
    }

    public void setFormatRate(int formatRate) {
        this.formatRate = formatRate;
    }
}
