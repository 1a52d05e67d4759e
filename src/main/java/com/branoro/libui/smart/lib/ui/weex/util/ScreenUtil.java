/*
 * Returns width and height from the display metrics of the given context's resources, in raw
 * pixels rather than dp.
 */
package com.branoro.libui.smart.lib.ui.weex.util;

import android.content.Context;

/**
 * 屏幕显示区域尺寸(像素)
 */
public class ScreenUtil {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
