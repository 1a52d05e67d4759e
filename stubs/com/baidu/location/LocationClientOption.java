/*
 * Stand-in for the Baidu Location SDK (com.baidu.location, not served by any registry). A plain
 * client with only the members the project calls: it reports the device's last known position
 * from Android's LocationManager (no address lookup, no Baidu cloud).
 */
package com.baidu.location;

public class LocationClientOption {

    public static final int LOC_SENSITIVITY_HIGHT = 1;
    public static final int LOC_SENSITIVITY_MIDDLE = 2;
    public static final int LOC_SENSITIVITY_LOW = 3;

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    public LocationMode locationMode = LocationMode.Hight_Accuracy;
    public String coorType = "gcj02";
    public int scanSpan;
    public boolean isNeedAddress;
    public boolean isNeedLocationDescribe;
    public boolean isNeedLocationPoiList;
    public boolean needDeviceDirect;
    public boolean locationNotify;
    public boolean ignoreKillProcess = true;
    public boolean ignoreCacheException = true;
    public int autoNotifyMaxInterval;
    public int autoNotifyMinDistance;
    public int autoNotifySensitivity;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    public void setOpenAutoNotifyMode(int maxInterval, int minDistance, int sensitivity) {
        autoNotifyMaxInterval = maxInterval;
        autoNotifyMinDistance = minDistance;
        autoNotifySensitivity = sensitivity;
    }
}
