/*
 * Finds the status bar height in pixels and caches it in PreferencesManager, so later calls skip
 * the lookup. It tries the platform "status_bar_height" dimen resource first, and then reflection
 * on the internal R$dimen class.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.branoro.basecore.ai.b2b.core.model.PreferencesManager;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.lang.reflect.Field;

public class StatusBarUtils {


    public static final String KEY_STATUS_BAR_HEIGHT = "KEY_STATUS_BAR_HEIGHT";

    public static int getStatusBarHeight(Context context) {
        PreferencesManager preferencesManager=PreferencesManager.getInstance(context);
        int result = (int) preferencesManager.getParam(KEY_STATUS_BAR_HEIGHT,0);

        // A stored value of 0 or less means nothing is cached yet, so the lookup runs.
        if(result <=0) {

                //根据资源ID获取响应的尺寸值
                Resources resources = context.getResources();
                int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                if(resourceId>0) {
                    result = resources.getDimensionPixelSize(resourceId);
                }
                // Reflection runs only when the resource lookup gave nothing; any failure is
                // logged and leaves result at 0.
                if (result <= 0) {
                    try {
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object o = c.newInstance();
                        Field field = c.getField("status_bar_height");
                        int x = Integer.parseInt(field.get(o).toString());
                        result = context.getResources().getDimensionPixelSize(x);
                    } catch (Exception e) {
                        LogUtils.d("get status bar height fail");
                        e.printStackTrace();
                    }
                }

            // The result is stored even when it is 0, and a 0 fails the cache check above, so the
            // next call repeats the lookup.
            preferencesManager.setParam(KEY_STATUS_BAR_HEIGHT,result);
        }
        LogUtils.d("BarHeight : "+result);
        return result;
    }

    /**
     * Returns true when the device runs API 23 (M) or later.
     */
    public static boolean isLowestMVersion(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }


}
