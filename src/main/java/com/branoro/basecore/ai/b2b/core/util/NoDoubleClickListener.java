/*
 * Base click listener that forwards a click to onNoDoubleClick only when more than 800 ms have
 * passed since the last forwarded click. Subclasses implement onNoDoubleClick instead of onClick.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.view.View;

import java.util.Calendar;

public abstract class NoDoubleClickListener implements View.OnClickListener {  
    public static final int MIN_CLICK_DELAY_TIME = 800;
    public long lastClickTime = 0;  
  
    @Override  
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;  
            onNoDoubleClick(v);
        }  
    }  
  
    public abstract void onNoDoubleClick(View v);  
}
