/*
 * Carries a start and end time as unparsed strings, the element type that
 * HikvisionApis.getRecordTime wraps in its result.
 */
package com.branoro.ezcamera.model.bean;

public class CameraAlarmTime {
    /**
     * Not set by the constructor, so it stays null until setUuid runs.
     */
    public String uuid;
    public String startTime;
    public String endTime;

    public CameraAlarmTime(String str, String str2) {
        this.startTime = str;
        this.endTime = str2;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setEndTime(String str) {
        this.endTime = str;
    }

    public void setStartTime(String str) {
        this.startTime = str;
    }

    public void setUuid(String str) {
        this.uuid = str;
    }
}
