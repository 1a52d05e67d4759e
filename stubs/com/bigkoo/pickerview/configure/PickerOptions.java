/*
 * Part of the Android-PickerView stand-in (jcenter only; not served here): the options the two
 * builders collect for the picker views.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    public int layoutRes;
    public CustomListener customListener;
    public boolean isDialog;
    public boolean cancelable = true;
    public String title;
    public int textColorCenter = Color.BLACK;
    public int dividerColor = Color.LTGRAY;
    public int textSizeContent = 18;
    public int bgColorWheel = Color.WHITE;
    /** Colour of the mask behind the picker; -1 for the system's default dim. */
    public int outSideColor = -1;
    public String[] labels = new String[6];

    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
