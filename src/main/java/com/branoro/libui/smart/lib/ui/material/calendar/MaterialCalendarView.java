/*
 * Extends the library's month calendar with one overload that selects or deselects a day given as
 * epoch milliseconds, by wrapping them in a Date and calling the library's Date-based method.
 */
package com.branoro.libui.smart.lib.ui.material.calendar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

/**
 * 月历控件(material-calendarview),另可按毫秒时间选中日期
 */
public class MaterialCalendarView extends com.prolificinteractive.materialcalendarview.MaterialCalendarView {

    public MaterialCalendarView(Context context) {
        super(context);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 选中或取消选中 timeMillis 所在的那一天 */
    public void setDateSelected(long timeMillis, boolean selected) {
        setDateSelected(new Date(timeMillis), selected);
    }
}
