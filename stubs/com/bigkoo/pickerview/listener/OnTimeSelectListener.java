/*
 * Stand-in for Android-PickerView's OnTimeSelectListener (jcenter only; not served here): the chosen
 * date and the view given to show(View), or null.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
