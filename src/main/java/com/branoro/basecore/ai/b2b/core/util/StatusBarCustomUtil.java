/*
 * Adjusts an activity's status bar. setTranslucent lays content out beneath a transparent bar, and
 * setStatusTextColor switches the bar's text and icons between dark and light on Android 6.0 and
 * above. Both read the decor view's system UI flags and change only their own bits, so either can
 * be called after the other.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏: 透明(内容延伸到状态栏下)与文字深浅色
 */
public class StatusBarCustomUtil {

    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From 5.0 on, the translucent flag is cleared and the window draws the bar background
            // itself, which makes the transparent color set below take effect. The two layout
            // flags extend content under the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Below 5.0, the window's translucent-status flag is used instead to let content sit
            // under the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * @param dark true 时状态栏文字为深色(6.0 以上)
     */
    public static void setStatusTextColor(boolean dark, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Clearing only this bit leaves the other flags intact, including the layout flags
                // from setTranslucent.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
