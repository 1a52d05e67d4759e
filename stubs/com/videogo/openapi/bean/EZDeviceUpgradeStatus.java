/*
 * Stand-in for the EZVIZ Open SDK (com.videogo; no registry serves it): progress of a firmware
 * upgrade. Status 0 upgrading, 1 restarting, 2 done, 3 failed.
 */
package com.videogo.openapi.bean;

public class EZDeviceUpgradeStatus {
    private final int upgradeStatus;
    private final int upgradeProgress;

    public EZDeviceUpgradeStatus(int upgradeStatus, int upgradeProgress) {
        this.upgradeStatus = upgradeStatus;
        this.upgradeProgress = upgradeProgress;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public int getUpgradeProgress() {
        return upgradeProgress;
    }
}
