/*
 * Converts between dp, sp and pixels using the display density and font scale.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.content.Context;

/**
 * dp、sp 与 px 换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before truncating rounds positive values: 10.2 dp at density 3.0 gives 30.6 +
        // 0.5, so 31 px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float pxVal) {
        return (int) (pxVal / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spVal) {
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
