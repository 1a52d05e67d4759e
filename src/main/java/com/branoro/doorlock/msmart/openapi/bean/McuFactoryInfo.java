/*
 * Holds an MCU start time split into six int fields, year down to second, each readable directly
 * or through a plain getter and setter pair. No check ties the fields together, so a caller can
 * store a date such as month 13 or day 31 in February, and nothing here combines them into a
 * single timestamp.
 */
package com.branoro.doorlock.msmart.openapi.bean;

public class McuFactoryInfo {
    // 开机时间年份
    public int startTimeYear;
    // 开机时间月份
    public int startTimeMonth;
    // 开机时间天
    public int startTimeDay;
    // 开机时间小时
    public int startTimeHour;
    // 开机时间分钟
    public int startTimeMinute;
    // 开机时间秒钟
    public int startTimeSecond;

    public int getStartTimeDay() {
        return startTimeDay;
    }

    public int getStartTimeHour() {
        return startTimeHour;
    }

    public int getStartTimeMinute() {
        return startTimeMinute;
    }

    public int getStartTimeMonth() {
        return startTimeMonth;
    }

    public int getStartTimeSecond() {
        return startTimeSecond;
    }

    public int getStartTimeYear() {
        return startTimeYear;
    }

    /**
     * Each setter stores its value as given, with no range check, and no field depends on another,
     * so the order of these calls does not matter.
     */
    public void setStartTimeDay(int startTimeDay) {
        this.startTimeDay = startTimeDay;
    }

    public void setStartTimeHour(int startTimeHour) {
        this.startTimeHour = startTimeHour;
    }

    public void setStartTimeMinute(int startTimeMinute) {
        this.startTimeMinute = startTimeMinute;
    }

    public void setStartTimeMonth(int startTimeMonth) {
        this.startTimeMonth = startTimeMonth;
    }

    public void setStartTimeSecond(int startTimeSecond) {
        this.startTimeSecond = startTimeSecond;
    }

    public void setStartTimeYear(int startTimeYear) {
        this.startTimeYear = startTimeYear;
    }

    @Override
    public String toString() {
        // Prints the fields from year down to second, unlike the alphabetical order of the
        // accessors above.
        return "McuFactoryInfo{" +
                "startTimeYear=" + startTimeYear +
                ", startTimeMonth=" + startTimeMonth +
                ", startTimeDay=" + startTimeDay +
                ", startTimeHour=" + startTimeHour +
                ", startTimeMinute=" + startTimeMinute +
                ", startTimeSecond=" + startTimeSecond +
                '}';
    }
}
