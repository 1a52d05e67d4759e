/*
 * Carries one alarm reported by the lock: a type code, a reason byte and the alarm time split into
 * six integer fields. Every field is public and also has a plain getter and setter. Nothing
 * validates the values, so their ranges depend on whoever fills the object.
 */
package com.branoro.doorlock.msmart.openapi.bean;

public class DoorLockAlarmStatusInfo {
    /**
     * Codes 1 to 6 are meant for alarmType, but the field is a plain byte and nothing here checks
     * that it holds one of them.
     */
    public final static byte ALARM_TYPE_KEYBOARD_LOCKED = 1;
    public final static byte ALARM_TYPE_HIJACK_LOCKED = 2;
    public final static byte ALARM_TYPE_DISMANTLE = 3;
    public final static byte ALARM_TYPE_MECHINE_KEY = 4;
    public final static byte ALARM_TYPE_LOWPOWER = 5;
    public final static byte ALARM_TYPE_DOORBELL = 6;
    public byte alarmType;
    /**
     * The reason byte is kept as delivered; no constants in this class give it meaning.
     */
    public byte alarmReason;
    /**
     * The time is kept as separate components rather than a Date, so no calendar normalization
     * happens; a month of 13 is stored as given.
     */
    public int alarmTimeYear;
    public int alarmTimeMonth;
    public int alarmTimeDay;
    public int alarmTimeHour;
    public int alarmTimeMinute;
    public int alarmTimeSecond;

    public byte getAlarmReason() {
        return alarmReason;
    }

    public int getAlarmTimeDay() {
        return alarmTimeDay;
    }

    public int getAlarmTimeHour() {
        return alarmTimeHour;
    }

    public int getAlarmTimeMinute() {
        return alarmTimeMinute;
    }

    public int getAlarmTimeMonth() {
        return alarmTimeMonth;
    }

    public int getAlarmTimeSecond() {
        return alarmTimeSecond;
    }

    public int getAlarmTimeYear() {
        return alarmTimeYear;
    }

    public byte getAlarmType() {
        return alarmType;
    }

    public void setAlarmReason(byte alarmReason) {
        this.alarmReason = alarmReason;
    }

    public void setAlarmTimeDay(int alarmTimeDay) {
        this.alarmTimeDay = alarmTimeDay;
    }

    public void setAlarmTimeHour(int alarmTimeHour) {
        this.alarmTimeHour = alarmTimeHour;
    }

    public void setAlarmTimeMinute(int alarmTimeMinute) {
        this.alarmTimeMinute = alarmTimeMinute;
    }

    public void setAlarmTimeMonth(int alarmTimeMonth) {
        this.alarmTimeMonth = alarmTimeMonth;
    }

    public void setAlarmTimeSecond(int alarmTimeSecond) {
        this.alarmTimeSecond = alarmTimeSecond;
    }

    public void setAlarmTimeYear(int alarmTimeYear) {
        this.alarmTimeYear = alarmTimeYear;
    }

    public void setAlarmType(byte alarmType) {
        this.alarmType = alarmType;
    }

    @Override
    public String toString() {
        // Type and reason print as signed byte values, so a raw 0xFF appears as -1.
        return "DoorLockAlarmStatusInfo{" +
                "alarmType=" + alarmType +
                ", alarmReason=" + alarmReason +
                ", alarmTimeYear=" + alarmTimeYear +
                ", alarmTimeMonth=" + alarmTimeMonth +
                ", alarmTimeDay=" + alarmTimeDay +
                ", alarmTimeHour=" + alarmTimeHour +
                ", alarmTimeMinute=" + alarmTimeMinute +
                ", alarmTimeSecond=" + alarmTimeSecond +
                '}';
    }
}
