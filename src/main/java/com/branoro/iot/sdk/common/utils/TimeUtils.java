package com.branoro.iot.sdk.common.utils;

public final class TimeUtils {

    private TimeUtils() {
    }

    /** Wall-clock milliseconds, the time stamp of error reports. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
