/*
 * Groups a camera number, device serial and uuid, fixed at construction, with a start and end time
 * held as Calendar objects that are set afterwards.
 */
package com.branoro.ezcamera.model.bean;

import java.util.Calendar;

public class CameraInfoBean {
    /**
     * Null until setStartTime is called; the bean keeps the caller's Calendar reference, so later
     * changes to that object show up here.
     */
    public Calendar startTime;
    public Calendar endTime;
    public int cameraNo;
    public String deviceSerial;
    public String uuid;

    /**
     * Argument order is camera number, serial, then uuid.
     */
    public CameraInfoBean(int i, String str, String str2) {
        this.cameraNo = i;
        this.deviceSerial = str;
        this.uuid = str2;
    }

    public int getCameraNo() {
        return this.cameraNo;
    }

    public String getDeviceSerial() {
        return this.deviceSerial;
    }

    public Calendar getEndTime() {
        return this.endTime;
    }

    public Calendar getStartTime() {
        return this.startTime;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setCameraNo(int i) {
        this.cameraNo = i;
    }

    public void setDeviceSerial(String str) {
        this.deviceSerial = str;
    }

    public void setEndTime(Calendar calendar) {
        this.endTime = calendar;
    }

    public void setStartTime(Calendar calendar) {
        this.startTime = calendar;
    }

    public void setUuid(String str) {
        this.uuid = str;
    }
}
