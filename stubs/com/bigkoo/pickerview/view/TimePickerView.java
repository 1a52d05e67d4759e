/*
 * Stand-in for Android-PickerView's TimePickerView (jcenter only; not served here): wheels for the
 * fields setType switches on (year, month, day, hours, minutes, seconds), kept inside the
 * setRangDate range (1900-2100 by default) and starting at setDate (now by default).
 */
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheel = new NumberPicker[6];
    private final Calendar start;
    private final Calendar end;
    private final Calendar current;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? (Calendar) options.startDate.clone() : at(1900, 0, 1, 0, 0, 0);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : at(2100, 11, 31, 23, 59, 59);
        current = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            final int field = i;
            // Without setLabel the labels stay null in this stub and no text follows the wheels;
            // the library instead falls back to its own year, month, day, hour, minute and second
            // strings.
            wheel[i] = addWheel(options.labels[i]);
            wheel[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    set(field, newVal);
                }
            });
            if (options.type == null || i >= options.type.length || !options.type[i]) {
                ((android.view.View) wheel[i].getParent()).setVisibility(android.view.View.GONE);
            }
        }
        clamp();
        refresh();
    }

    private static Calendar at(int y, int m, int d, int h, int min, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d, h, min, s);
        return c;
    }

    @Override
    protected int wheelGroupId() {
        return com.dorvelio.xqwk.R.id.timepicker;
    }

    private void set(int index, int value) {
        int field = FIELDS[index];
        if (field == Calendar.MONTH) value -= 1;
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(field, value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            current.set(field, value);
        }
        clamp();
        refresh();
    }

    private void clamp() {
        if (current.before(start)) current.setTimeInMillis(start.getTimeInMillis());
        if (current.after(end)) current.setTimeInMillis(end.getTimeInMillis());
    }

    /** Each wheel's range given the fields before it, so only dates inside the range can be chosen. */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            int field = FIELDS[i];
            int min = field == Calendar.DAY_OF_MONTH ? 1 : field == Calendar.YEAR ? start.get(Calendar.YEAR) : 0;
            int max = field == Calendar.YEAR ? end.get(Calendar.YEAR) : current.getActualMaximum(field);
            if (field != Calendar.YEAR) {
                if (atStart) min = Math.max(min, start.get(field));
                if (atEnd) max = Math.min(max, end.get(field));
            }
            int offset = field == Calendar.MONTH ? 1 : 0;
            String[] values = new String[max - min + 1];
            for (int v = min; v <= max; v++) {
                values[v - min] = (field >= Calendar.HOUR_OF_DAY && v + offset < 10 ? "0" : "") + (v + offset);
            }
            NumberPicker picker = wheel[i];
            picker.setDisplayedValues(null);
            picker.setMinValue(min + offset);
            picker.setMaxValue(max + offset);
            picker.setDisplayedValues(values);
            picker.setValue(current.get(field) + offset);
            atStart = atStart && current.get(field) == start.get(field);
            atEnd = atEnd && current.get(field) == end.get(field);
        }
    }

    @Override
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            Calendar chosen = (Calendar) current.clone();
            chosen.set(Calendar.MILLISECOND, 0);
            mPickerOptions.timeSelectListener.onTimeSelect(chosen.getTime(), getClickView());
        }
    }
}
