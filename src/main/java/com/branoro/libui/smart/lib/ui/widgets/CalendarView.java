/*
 * Wraps a month calendar that allows many selected days and mirrors those days as "yyyy-MM-dd"
 * strings in mSelectedDayList. User taps arrive through onDateSelected, which updates that list
 * and passes the change on to the optional OnDaySelectedListener. setSelectDays selects days from
 * code instead. Within this class the calendar's date listener is attached only at the end of
 * setSelectDays, so taps reach onDateSelected only after that method has run once.
 */
package com.branoro.libui.smart.lib.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.branoro.libui.smart.lib.ui.material.calendar.MaterialCalendarView;
import com.branoro.libui.smart.lib.ui.material.calendar.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;
import com.branoro.msmartsdk.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarView extends FrameLayout implements OnDateSelectedListener {
    public final Context mContext;
    /**
     * Holds each day at most once, because both methods check contains before adding.
     */
    public List<String> mSelectedDayList = new ArrayList<String>();
    public MaterialCalendarView mMaterialCalendarView;
    public OnDaySelectedListener mListener;
    public static final SimpleDateFormat mYMDFormat = new SimpleDateFormat("yyyy-MM-dd");

    public interface OnDaySelectedListener {
        void onDaySelected(@Nullable String day, boolean isAdd, List<String> days);
    }

    public CalendarView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // 日历
        mMaterialCalendarView = new MaterialCalendarView(mContext);
        mMaterialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        mMaterialCalendarView
                .setTitleFormatter(new DateFormatTitleFormatter(new SimpleDateFormat("yyyy年LL月", Locale.getDefault())));
        mMaterialCalendarView
                .setWeekDayFormatter(
                        new ArrayWeekDayFormatter(
                                getResources().getStringArray(R.array.week_title)));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mMaterialCalendarView, layoutParams);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String selectedDay = sdf.format(date.getDate());
        // Selecting a day already in the list, or clearing one not in it, leaves the list
        // unchanged, but the listener is still told.
        boolean isContained = mSelectedDayList.contains(selectedDay);
        if (selected) {
            if (!isContained) {
                mSelectedDayList.add(selectedDay);
            }
        } else {
            if (isContained) {
                mSelectedDayList.remove(selectedDay);
            }
        }
        if (mListener != null) {
            // The listener gets the live list held by this view, not a copy, so any change it
            // makes alters this view's state.
            mListener.onDaySelected(selectedDay, selected, mSelectedDayList);
        }
    }

    public void setOnDaySelectedListener(@NonNull OnDaySelectedListener listener) {
        this.mListener = listener;
    }

    public void setSelectDays(@NonNull List<String> days) {
        // The date listener is removed while days are selected from code and restored afterwards.
        // clearSelection resets the calendar widget but not mSelectedDayList, which keeps its
        // earlier days and only gains new ones.
        mMaterialCalendarView.setOnDateChangedListener(null);
        mMaterialCalendarView.clearSelection();
        for (String day : days) {
            if (!mSelectedDayList.contains(day)) {
                mSelectedDayList.add(day);
            }
            ParsePosition parsePosition = new ParsePosition(0);
            // Each day string must match the "yyyy-MM-dd" pattern, and parsing starts at index 0.
            Date mSelectDate = mYMDFormat.parse(day, parsePosition);
            mMaterialCalendarView.setDateSelected(mSelectDate.getTime(), true);
        }
        mMaterialCalendarView.setOnDateChangedListener(this);
    }

    public void setActiveColor(String activeColor) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for strings it cannot parse.
        int color = Color.parseColor(activeColor);
        mMaterialCalendarView.setSelectionColor(color);
    }
}
