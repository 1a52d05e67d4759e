/*
 * Snapshot of lock state: a status byte, two key slots that each pair a key type with a key id, a
 * battery level and the unlock time as six integer components. Fields are public with matching
 * getters and setters and no checks, so any value a caller stores is kept unchanged.
 */
package com.branoro.doorlock.msmart.openapi.bean;

public class DoorLockStatusInfo {
    /**
     * The status byte is kept as delivered; no constants in this class interpret it.
     */
    public byte lockStatus;
    /**
     * The One and Two pairs are independent; each type byte belongs with the key id that has the
     * same suffix.
     */
    public byte keyInfoTypeOne;
    public int keyIdOne;
    public byte keyInfoTypeTwo;
    public int keyIdTwo;
    /**
     * Java bytes are signed, so a raw value above 127 reads as negative here; battery & 0xff
     * recovers 0–255.
     */
    public byte battery;
    /**
     * Stored as separate integers with no calendar normalization; a month of 13 or an hour of 25
     * is kept as given.
     */
    public int unlockTimeYear;
    public int unlockTimeMonth;
    public int unlockTimeDay;
    public int unlockTimeHour;
    public int unlockTimeMinute;
    public int unlockTimeSecond;

    public byte getBattery() {
        return battery;
    }

    public int getKeyIdOne() {
        return keyIdOne;
    }

    public int getKeyIdTwo() {
        return keyIdTwo;
    }

    public byte getKeyInfoTypeOne() {
        return keyInfoTypeOne;
    }

    public byte getKeyInfoTypeTwo() {
        return keyInfoTypeTwo;
    }

    public byte getLockStatus() {
        return lockStatus;
    }

    public int getUnlockTimeDay() {
        return unlockTimeDay;
    }

    public int getUnlockTimeHour() {
        return unlockTimeHour;
    }

    public int getUnlockTimeMinute() {
        return unlockTimeMinute;
    }

    public int getUnlockTimeMonth() {
        return unlockTimeMonth;
    }

    public int getUnlockTimeSecond() {
        return unlockTimeSecond;
    }

    public int getUnlockTimeYear() {
        return unlockTimeYear;
    }

    public void setBattery(byte battery) {
        this.battery = battery;
    }

    public void setKeyIdOne(int keyIdOne) {
        this.keyIdOne = keyIdOne;
    }

    public void setKeyIdTwo(int keyIdTwo) {
        this.keyIdTwo = keyIdTwo;
    }

    public void setKeyInfoTypeOne(byte keyInfoTypeOne) {
        this.keyInfoTypeOne = keyInfoTypeOne;
    }

    public void setKeyInfoTypeTwo(byte keyInfoTypeTwo) {
        this.keyInfoTypeTwo = keyInfoTypeTwo;
    }

    public void setLockStatus(byte lockStatus) {
        this.lockStatus = lockStatus;
    }

    public void setUnlockTimeDay(int unlockTimeDay) {
        this.unlockTimeDay = unlockTimeDay;
    }

    public void setUnlockTimeHour(int unlockTimeHour) {
        this.unlockTimeHour = unlockTimeHour;
    }

    public void setUnlockTimeMinute(int unlockTimeMinute) {
        this.unlockTimeMinute = unlockTimeMinute;
    }

    public void setUnlockTimeMonth(int unlockTimeMonth) {
        this.unlockTimeMonth = unlockTimeMonth;
    }

    public void setUnlockTimeSecond(int unlockTimeSecond) {
        this.unlockTimeSecond = unlockTimeSecond;
    }

    public void setUnlockTimeYear(int unlockTimeYear) {
        this.unlockTimeYear = unlockTimeYear;
    }

    @Override
    public String toString() {
        // Byte fields print as signed decimals; for example, a raw 0xC8 battery value shows as
        // -56.
        return "DoorLockStatusInfo{" +
                "lockStatus=" + lockStatus +
                ", keyInfoTypeOne=" + keyInfoTypeOne +
                ", keyIdOne=" + keyIdOne +
                ", keyInfoTypeTwo=" + keyInfoTypeTwo +
                ", keyIdTwo=" + keyIdTwo +
                ", battery=" + battery +
                ", unlockTimeYear=" + unlockTimeYear +
                ", unlockTimeMonth=" + unlockTimeMonth +
                ", unlockTimeDay=" + unlockTimeDay +
                ", unlockTimeHour=" + unlockTimeHour +
                ", unlockTimeMinute=" + unlockTimeMinute +
                ", unlockTimeSecond=" + unlockTimeSecond +
                '}';
    }
}
