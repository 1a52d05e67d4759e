package com.sdk.orion.bean;

/**
 * The days an alarm repeats on, as bits of week: bit i is weekList index i (0 Sunday to 6
 * Saturday).
 */
public class WakeUpTimeData {

    public int week;

    public void setWeek(int index) {
        week |= 1 << index;
    }

    public void setWeekClear() {
        week = 0;
    }
}
