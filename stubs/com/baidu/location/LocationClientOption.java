/*
 * Stand-in for the Baidu Location SDK's LocationClientOption (not served here): the options the
 * app sets. The LocationClient stand-in uses the scan span, the mode and whether an address is
 * needed; the rest tune the Baidu service and are kept only.
 */
package com.baidu.location;

public class LocationClientOption {
    public static final int LOC_SENSITIVITY_HIGHT = 1;

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setIsNeedLocationDescribe(boolean need) { }
    public void setIsNeedLocationPoiList(boolean need) { }
    public void setNeedDeviceDirect(boolean need) { }
    public void setLocationNotify(boolean notify) { }
    public void setIgnoreKillProcess(boolean ignore) { }
    public void SetIgnoreCacheException(boolean ignore) { }
    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) { }
}
