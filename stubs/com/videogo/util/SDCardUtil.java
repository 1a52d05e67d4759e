/*
 * Stand-in for the EZVIZ Open SDK's com.videogo.util.SDCardUtil (no registry serves the SDK):
 * whether external storage is mounted and how many bytes are free on it.
 */
package com.videogo.util;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtil {
    public static boolean isSDCardUseable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getSDCardRemainSize() {
        if (!isSDCardUseable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
