/*
 * Describes one unlock key: owner id, key id and type, validity rule, creation and start times,
 * state, password and when a change should run. Both times are kept as separate strings with a
 * two-digit year and a zero-based month. setStartTime and setCreateTime fill them from a Date, and
 * getStartTime and getCreateTime rebuild a Date, so each pair round-trips. equals and hashCode
 * rest on usrUniqueId, keyId and keyType only.
 */
package com.branoro.doorlock.msmart.openapi.bean;

import java.util.Calendar;
import java.util.Date;

public class DoorLockKeyInfo {
    public final static byte EXECUTE_TYPE_IMMEDIATELY = 0;//即时生效
    public final static byte EXECUTE_TYPE_WAIT = 1;//门锁休眠发送获取获取状态时执行

    /**
     * Values for keyType; nothing here checks that keyType holds one of them.
     */
    public final static byte KEY_TYPE_PASSWORD = 1;
    public final static byte KEY_TYPE_FINGERPRINT = 2;
    public final static byte KEY_TYPE_RFID_CARD = 3;
    public final static byte KEY_TYPE_MECHANICAL_KEY = 4;


    public final static byte KEY_VALID_TYPE_FOREVER = 0;//永久有效
    public final static byte KEY_VALID_TYPE_NUMBER = 1;//按用户开锁次数
    public final static byte KEY_VALID_TYPE_MINUTE = 2;//在有效时间（分钟）内有效
    public final static byte KEY_VALID_TYPE_HOUR = 3;//在有效时间（小时）内有效


    public int usrUniqueId;
    /**
     * One of the three identity fields used by equals and hashCode.
     */
    public int keyId;
    public byte keyType;
    public byte keyValidType;
    /**
     * Read according to keyValidType: an unlock count for KEY_VALID_TYPE_NUMBER, or minutes or
     * hours for the two time types.
     */
    public int keyValidValue;
    /**
     * These are strings without zero padding (minute 5 is "5"), with the year as its last two
     * digits and the month zero-based as Calendar uses it. This matches what setCreateTime writes
     * and what getCreateTime expects.
     */
    public String createTimeYear;
    public String createTimeMonth;
    public String createTimeDay;
    public String createTimeHour;
    public String createTimeMinute;
    public String createTimeSecond;

    /**
     * Same format as the creation time fields; written by setStartTime and read by getStartTime.
     */
    public String startTimeYear;
    public String startTimeMonth;
    public String startTimeDay;
    public String startTimeHour;
    public String startTimeMinute;
    public String startTimeSecond;
    /**
     * The state byte is kept as delivered; no constants here give it meaning.
     */
    public byte usrKeyState;
    public String password;
    //1 休眠 0 即时
    public byte executeType;

    /**
     * Two keys with the same owner, key id and type are equal even when validity, times or
     * password differ, so hash-based collections treat an edited key as the same entry.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DoorLockKeyInfo keyInfo = (DoorLockKeyInfo) obj;
        if (usrUniqueId != keyInfo.usrUniqueId) return false;
        if (keyId != keyInfo.keyId) return false;
        return keyType == keyInfo.keyType;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals. For example, usrUniqueId 2, keyId 7 and keyType 1
        // give (2*31+7)*31+1 = 2140.
        int result = usrUniqueId;
        result = 31 * result + keyId;
        result = 31 * result + (int) keyType;
        return result;
    }

    public String getCreateTimeDay() {
        return createTimeDay;
    }

    public String getCreateTimeHour() {
        return createTimeHour;
    }

    public String getCreateTimeMinute() {
        return createTimeMinute;
    }

    public String getCreateTimeMonth() {
        return createTimeMonth;
    }

    public String getCreateTimeSecond() {
        return createTimeSecond;
    }

    public String getCreateTimeYear() {
        return createTimeYear;
    }

    public byte getExecuteType() {
        return executeType;
    }

    public int getKeyId() {
        return keyId;
    }

    public byte getKeyType() {
        return keyType;
    }

    public byte getKeyValidType() {
        return keyValidType;
    }

    public int getKeyValidValue() {
        return keyValidValue;
    }

    public String getPassword() {
        return password;
    }

    public String getStartTimeDay() {
        return startTimeDay;
    }

    public String getStartTimeHour() {
        return startTimeHour;
    }

    public String getStartTimeMinute() {
        return startTimeMinute;
    }

    public String getStartTimeMonth() {
        return startTimeMonth;
    }

    public String getStartTimeSecond() {
        return startTimeSecond;
    }

    public String getStartTimeYear() {
        return startTimeYear;
    }

    public byte getUsrKeyState() {
        return usrKeyState;
    }

    public int getUsrUniqueId() {
        return usrUniqueId;
    }

    public void setCreateTimeDay(String createTimeDay) {
        this.createTimeDay = createTimeDay;
    }

    public void setCreateTimeHour(String createTimeHour) {
        this.createTimeHour = createTimeHour;
    }

    public void setCreateTimeMinute(String createTimeMinute) {
        this.createTimeMinute = createTimeMinute;
    }

    public void setCreateTimeMonth(String createTimeMonth) {
        this.createTimeMonth = createTimeMonth;
    }

    public void setCreateTimeSecond(String createTimeSecond) {
        this.createTimeSecond = createTimeSecond;
    }

    public void setCreateTimeYear(String createTimeYear) {
        this.createTimeYear = createTimeYear;
    }

    public void setExecuteType(byte executeType) {
        this.executeType = executeType;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public void setKeyType(byte keyType) {
        this.keyType = keyType;
    }

    public void setKeyValidType(byte keyValidType) {
        this.keyValidType = keyValidType;
    }

    public void setKeyValidValue(int keyValidValue) {
        this.keyValidValue = keyValidValue;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public void setStartTimeDay(String startTimeDay) {
        this.startTimeDay = startTimeDay;
    }

    public void setStartTimeHour(String startTimeHour) {
        this.startTimeHour = startTimeHour;
    }

    public void setStartTimeMinute(String startTimeMinute) {
        this.startTimeMinute = startTimeMinute;
    }

    public void setStartTimeMonth(String startTimeMonth) {
        this.startTimeMonth = startTimeMonth;
    }

    public void setStartTimeSecond(String startTimeSecond) {
        this.startTimeSecond = startTimeSecond;
    }

    public void setStartTimeYear(String startTimeYear) {
        this.startTimeYear = startTimeYear;
    }

    public void setUsrKeyState(byte usrKeyState) {
        this.usrKeyState = usrKeyState;
    }

    public void setUsrUniqueId(int usrUniqueId) {
        this.usrUniqueId = usrUniqueId;
    }

    public Date getStartTime(){
        // Starts from the current instant in the default time zone and overwrites six fields.
        // Milliseconds stay as read from the clock, so two calls on the same key can differ by a
        // fraction of a second.
        Calendar calendar = Calendar.getInstance();
        // Prefixing "20" turns the two-digit year back into four digits, so "07" becomes 2007.
        // Integer.parseInt throws NumberFormatException if any field is null or not a number.
        calendar.set(Calendar.YEAR,Integer.parseInt("20" + startTimeYear));
        // The stored month is already zero-based, so it goes into Calendar.MONTH unchanged.
        calendar.set(Calendar.MONTH,Integer.parseInt(startTimeMonth));
        calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(startTimeDay));
        calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(startTimeHour));
        calendar.set(Calendar.MINUTE,Integer.parseInt(startTimeMinute));
        calendar.set(Calendar.SECOND,Integer.parseInt(startTimeSecond));
        return calendar.getTime();
    }

    public Date getCreateTime(){
        Calendar calendar = Calendar.getInstance();
        // Same rebuild as getStartTime, using the creation fields.
        calendar.set(Calendar.YEAR,Integer.parseInt("20" + createTimeYear));
        calendar.set(Calendar.MONTH,Integer.parseInt(createTimeMonth));
        calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(createTimeDay));
        calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(createTimeHour));
        calendar.set(Calendar.MINUTE,Integer.parseInt(createTimeMinute));
        calendar.set(Calendar.SECOND,Integer.parseInt(createTimeSecond));
        return calendar.getTime();
    }

    public void setStartTime(Date startTime){
        Calendar calendar = Calendar.getInstance();
        // Uses the default time zone, the same one getStartTime uses, so the pair round-trips to
        // the second.
        calendar.setTime(startTime);
        Integer year = calendar.get(Calendar.YEAR);
        Integer month = calendar.get(Calendar.MONTH);
        Integer day = calendar.get(Calendar.DAY_OF_MONTH);
        Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
        Integer minute = calendar.get(Calendar.MINUTE);
        Integer second = calendar.get(Calendar.SECOND);

        // substring(2) keeps the last two digits of a four-digit year; 2007 keeps "07", zero
        // included, which getStartTime needs to rebuild the year.
        setStartTimeYear(year.toString().substring(2));
        // Calendar.MONTH is zero-based, so January is stored as "0", not "1".
        setStartTimeMonth(month.toString());
        setStartTimeDay(day.toString());
        setStartTimeHour(hour.toString());
        setStartTimeMinute(minute.toString());
        setStartTimeSecond(second.toString());
    }

    public void setCreateTime(Date createTime){
        Calendar calendar = Calendar.getInstance();
        // Mirrors setStartTime for the creation fields, with the same year and month rules.
        calendar.setTime(createTime);
        Integer year = calendar.get(Calendar.YEAR);
        Integer month = calendar.get(Calendar.MONTH);
        Integer day = calendar.get(Calendar.DAY_OF_MONTH);
        Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
        Integer minute = calendar.get(Calendar.MINUTE);
        Integer second = calendar.get(Calendar.SECOND);

        setCreateTimeYear(year.toString().substring(2));
        setCreateTimeMonth(month.toString());
        setCreateTimeDay(day.toString());
        setCreateTimeHour(hour.toString());
        setCreateTimeMinute(minute.toString());
        setCreateTimeSecond(second.toString());
    }

    @Override
    public String toString() {
        return "DoorLockKeyInfo{" +
                "usrUniqueId=" + usrUniqueId +
                ", keyId=" + keyId +
                ", keyType=" + keyType +
                ", keyValidType=" + keyValidType +
                ", keyValidValue=" + keyValidValue +
                ", createTimeYear=" + createTimeYear +
                ", createTimeMonth=" + createTimeMonth +
                ", createTimeDay=" + createTimeDay +
                ", createTimeHour=" + createTimeHour +
                ", createTimeMinute=" + createTimeMinute +
                ", createTimeSecond=" + createTimeSecond +
                ", startTimeYear=" + startTimeYear +
                ", startTimeMonth=" + startTimeMonth +
                ", startTimeDay=" + startTimeDay +
                ", startTimeHour=" + startTimeHour +
                ", startTimeMinute=" + startTimeMinute +
                ", startTimeSecond=" + startTimeSecond +
                ", usrKeyState=" + usrKeyState +
                ", password='" + password + '\'' +
                ", executeType=" + executeType +
                '}';
    }
}
