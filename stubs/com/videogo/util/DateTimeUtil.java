/*
 * Stand-in for the EZVIZ Open SDK's com.videogo.util.DateTimeUtil (no registry serves the SDK).
 */
package com.videogo.util;

import java.util.Date;

public class DateTimeUtil {
    public static Date getNow() {
        return new Date();
    }
}
