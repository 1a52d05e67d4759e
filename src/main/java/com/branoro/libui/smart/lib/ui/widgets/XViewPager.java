/*
 * A ViewPager whose swipe paging can be switched off at runtime through setEnableScroll; paging is
 * on by default. When it is off, both touch hooks return false without running the ViewPager
 * logic, so the pager neither intercepts nor consumes gestures.
 */
package com.branoro.libui.smart.lib.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XViewPager extends ViewPager {

    public boolean isEnableScroll = true;

    public XViewPager(Context context) {
        super(context);
    }

    public XViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets child views keep the gesture.
        if (!isEnableScroll){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnableScroll){
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setEnableScroll(boolean enableScroll) {
        isEnableScroll = enableScroll;
    }
}
