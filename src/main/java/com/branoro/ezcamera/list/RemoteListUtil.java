/*
 * Formats playback durations for display.
 */
package com.branoro.ezcamera.list;

import java.util.Locale;

/**
 * 回放列表工具
 */
public class RemoteListUtil {

    /**
     * 秒数转为界面显示的时长 HH:mm:ss，负数按 0 处理
     */
    public static String convToUIDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // e.g. 3725 seconds gives 1 h, 2 min, 5 s, shown as "01:02:05"; hours above 99 print with
        // more digits.
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }
}
