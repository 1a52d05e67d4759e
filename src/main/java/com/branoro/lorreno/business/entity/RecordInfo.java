/*
 * Immutable pair of recording bounds in epoch milliseconds; the constructor takes both values as
 * given and does not check that start comes before end.
 */
package com.branoro.lorreno.business.entity;

/**
 * 一段录像，起止时间为毫秒时间戳
 */
public class RecordInfo {
    private long startTime;
    private long endTime;

    public RecordInfo(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
