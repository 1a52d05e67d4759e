/*
 * Formats millisecond timestamps as text with SimpleDateFormat in the default time zone and
 * locale, building a new formatter on each call.
 */
package com.branoro.doorlock.msmart.util;

import android.text.TextUtils;

public class DoorLockTimeUtil {

    public static String getFormatTime(long timestamp) {
        String format = "yyyy-MM-dd HH:mm:ss";
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);

        return sdf.format(new java.util.Date(timestamp));
    }
    public static String getNowTime() {
        String format = "yyyy-MM-dd HH:mm:ss";
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);

        return sdf.format(new java.util.Date(System.currentTimeMillis()));
    }


    public static String getFormatTime(long timestamp, String format) {
        // A null or empty format falls back to the pattern the other two methods use.
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);

        return sdf.format(new java.util.Date(timestamp));
    }
}
