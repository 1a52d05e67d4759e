/*
 * A horizontal row of ScWheelView columns for day, hour and minute, chosen by DateType, all of
 * which edit one shared Calendar. The wheels exist only after init, which rebuilds them from the
 * calendar's current value. setStartDate changes the calendar without rebuilding, while
 * upteStartDate and setDataShowType also rebuild. Each wheel writes its selected field back into
 * the calendar and then passes the full date to the listener.
 */
package com.branoro.libui.smart.lib.ui.datepicker.datepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.branoro.libui.smart.lib.ui.datepicker.bean.DateType;
import com.branoro.libui.smart.lib.ui.horizontalpicker.ScWheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间滚轮: 按类型显示 日 / 日 时 分 / 时 分 几列,日的范围为起始日期所在月;任一列变化时回调所选时间
 */
public class DatePicker extends LinearLayout {

    private DateType mDateType;
    /**
     * The shared selected moment. It starts at the current time and is changed one field at a time
     * by the wheels.
     */
    private final Calendar mSelected = Calendar.getInstance();
    private int mYearLimit = 5;
    private OnChangeLisener mOnChangeLisener;
    private ScWheelView mDayView;
    private ScWheelView mHourView;
    private ScWheelView mMinuteView;

    public DatePicker(Context context, DateType dateType) {
        super(context);
        // A null type falls back to hours and minutes.
        mDateType = dateType == null ? DateType.TYPE_HM : dateType;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** 按当前类型与起始日期重建各列 */
    public void init() {
        // The wheel references are cleared so that a type without a given column holds no stale
        // wheel.
        removeAllViews();
        mDayView = null;
        mHourView = null;
        mMinuteView = null;
        if (mDateType == DateType.TYPE_DAY || mDateType == DateType.TYPE_DHM) {
            // The number of day rows follows the calendar's month, so a 28-day February gives 28
            // rows. Days are 1-based, so day 15 selects row 14.
            int days = mSelected.getActualMaximum(Calendar.DAY_OF_MONTH);
            mDayView = addWheel(numbers(1, days), mSelected.get(Calendar.DAY_OF_MONTH) - 1, Calendar.DAY_OF_MONTH, 1);
        }
        if (mDateType == DateType.TYPE_DHM || mDateType == DateType.TYPE_HM) {
            mHourView = addWheel(numbers(0, 23), mSelected.get(Calendar.HOUR_OF_DAY), Calendar.HOUR_OF_DAY, 0);
            mMinuteView = addWheel(numbers(0, 59), mSelected.get(Calendar.MINUTE), Calendar.MINUTE, 0);
        }
    }

    /**
     * base maps a row back to a field value: days use 1, so row 0 is day 1, while hours and
     * minutes use 0.
     */
    private ScWheelView addWheel(List<String> items, int selected, final int field, final int base) {
        ScWheelView wheel = new ScWheelView(getContext());
        wheel.setItems(items, selected);
        wheel.setOnItemSelectListener(new ScWheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                // Only this wheel's field changes; the other fields keep their values in the
                // shared calendar.
                mSelected.set(field, index + base);
                if (mOnChangeLisener != null) {
                    mOnChangeLisener.onChanged(getSelectDate());
                }
            }
        });
        // Zero width with weight 1 gives each column an equal share of the row.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Zero-padded to two digits, so 5 becomes "05".
            list.add(String.format(Locale.US, "%02d", i));
        }
        return list;
    }

    /**
     * Does not rebuild the wheels, so call init afterwards or use upteStartDate. A null date is
     * ignored.
     */
    public void setStartDate(Date date) {
        if (date != null) {
            mSelected.setTime(date);
        }
    }

    /** 更新起始日期并重建各列;null 时不变 */
    public void upteStartDate(Date date) {
        if (date != null) {
            setStartDate(date);
            init();
        }
    }

    public void setYearLimt(int yearLimit) {
        mYearLimit = yearLimit;
    }

    public int getYearLimit() {
        return mYearLimit;
    }

    public void setDataShowType(DateType dateType) {
        // A null or unchanged type is ignored, which avoids a needless rebuild.
        if (dateType != null && dateType != mDateType) {
            mDateType = dateType;
            init();
        }
    }

    public DateType getDateType() {
        return mDateType;
    }

    /** 当前类型的日期格式 */
    public String getTypeFormat() {
        return mDateType.getFormat();
    }

    /**
     * Calendar.getTime returns a new Date for the current selection on each call.
     */
    public Date getSelectDate() {
        return mSelected.getTime();
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        mOnChangeLisener = onChangeLisener;
    }
}
