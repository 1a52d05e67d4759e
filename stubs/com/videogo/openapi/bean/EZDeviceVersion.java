/*
 * Stand-in for the EZVIZ Open SDK (com.videogo; no registry serves it): a camera's firmware
 * versions. getIsNeedUpgrade: 0 up to date, 1 an upgrade is available.
 */
package com.videogo.openapi.bean;

public class EZDeviceVersion {
    private final String currentVersion;
    private final String newestVersion;

    public EZDeviceVersion(String currentVersion, String newestVersion) {
        this.currentVersion = currentVersion;
        this.newestVersion = newestVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getNewestVersion() {
        return newestVersion;
    }

    public int getIsNeedUpgrade() {
        return currentVersion.equals(newestVersion) ? 0 : 1;
    }
}
