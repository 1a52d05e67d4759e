/*
 * Turns epoch milliseconds into a 24-hour HH:mm:ss string in the default time zone, building a new
 * formatter per call so no SimpleDateFormat instance is shared.
 */
package com.branoro.lorreno.business.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式工具
 */
public class TimeHelper {

    /**
     * 毫秒时间戳转为当天时刻 HH:mm:ss
     */
    public static String getTimeHMS(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(time));
    }
}
