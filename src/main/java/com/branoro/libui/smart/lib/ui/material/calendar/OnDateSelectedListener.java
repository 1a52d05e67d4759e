/*
 * Adapts the library's selection callback to this project's calendar type: the default method
 * casts the library widget and forwards it, so implementers write only the subclass-typed method.
 */
package com.branoro.libui.smart.lib.ui.material.calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * 月历中某天被选中或取消选中,回调给出本项目的 MaterialCalendarView
 */
public interface OnDateSelectedListener extends com.prolificinteractive.materialcalendarview.OnDateSelectedListener {

    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);

    @Override
    default void onDateSelected(com.prolificinteractive.materialcalendarview.MaterialCalendarView widget, CalendarDay date, boolean selected) {
        onDateSelected((MaterialCalendarView) widget, date, selected);
    }
}
