/*
 * Wraps a DatePicker in a FrameLayout so a screen can pick a time and receive it as text. The
 * picker is built in hour-minute mode at construction, setDataShowType may switch its mode, and
 * setStartTime seeds its start from a partial string completed with today's date. Changes reach
 * the OnTimeChangedListener only after setStartTime has run, since that is where this view
 * registers itself with the picker.
 */
package com.branoro.libui.smart.lib.ui.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branoro.libui.smart.lib.ui.datepicker.bean.DateType;
import com.branoro.libui.smart.lib.ui.datepicker.datepicker.DatePicker;
import com.branoro.libui.smart.lib.ui.datepicker.datepicker.OnChangeLisener;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeSelectView extends FrameLayout implements OnChangeLisener{

    public DatePicker mPicker;
    public final Context mContext;

    public static final SimpleDateFormat mYMFormat = new SimpleDateFormat("yyyy-MM");
    public static final SimpleDateFormat mYMDFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat mYMDHFormat = new SimpleDateFormat("yyyy-MM-dd HH");

    /**
     * Every start string is parsed with this pattern, so setStartTime must complete partial input
     * to this full form.
     */
    public static final SimpleDateFormat mYMDHmFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public TimeSelectView(@NonNull Context context) {
        this(context,null);
    }

    public TimeSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TimeSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init(){
        Date date = new Date();
        // The picker starts in hour-minute mode, anchored to the current moment, and its init call
        // comes after the setters so it sees them.
        mPicker = new DatePicker(mContext,DateType.TYPE_HM);
        mPicker.setStartDate(date);
        mPicker.setYearLimt(5);
        mPicker.init();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        addView(mPicker,layoutParams);
    }

    @Override
    public void onChanged(Date date) {
        // The text follows whatever pattern the picker reports for its current mode, so a mode
        // change changes the string listeners get.
        String format = this.mPicker.getTypeFormat();
        String content = new SimpleDateFormat(format).format(date);
        if (mListener!=null)
            mListener.onTimeChanged(content);
    }

    /**
     * 设置该类型显示的类型
     */
    public void setDataShowType(@Nullable String type){
        // Map the key to a flag first; an unknown key leaves -1, and the picker's mode stays as it
        // was.
        int  flag = -1;
        switch (type){
            case "date":
                flag = 0;
                break;
            case "dateTime":
                flag = 1;
                break;
            case "time":
                flag = 2;
                break;
            case "timeSec":
                flag = 3;
                break;
        }

        switch (flag){
            case -1:break;
            case 0:
                this.mPicker.setDataShowType(DateType.TYPE_DAY);
                break;
            case 1:
                this.mPicker.setDataShowType(DateType.TYPE_DHM);
                break;
            case 2:
                this.mPicker.setDataShowType(DateType.TYPE_HM);
                break;
            case 3:
                break;

        }
    }

    public OnTimeChangedListener mListener;
    public interface OnTimeChangedListener{
        void onTimeChanged(String content);
    }

    /**
     * 日期选择监听
     */
    public void setOnTimeChangedListener(@NonNull OnTimeChangedListener l){
        mListener  = l ;
    }

    /**
     * 设置起始时间
     * @param content 具体类型取决于到具体时间 ,如 2019-07-12 08:00
     */
    public void setStartTime(@Nullable String content){
        // Complete the caller's partial text with the part of today's date that the current mode
        // lacks. For example, in TYPE_HM "08:00" becomes today's yyyy-MM-dd, a space, then
        // "08:00".
        StringBuffer buffer = new StringBuffer();
        Date date = new Date();
        DateType type  = this.mPicker.getDateType();
        String pattern = "yyyy-MM-dd";
        String suffix = "-";
        switch (type){
            // Day modes lack only the day, so content such as "12 08:00" is joined to today's year
            // and month with a dash.
            case TYPE_DAY:
                pattern = "yyyy-MM";
                suffix = "-";
                break;
            case TYPE_DHM:
                pattern = "yyyy-MM";
                suffix = "-";
                break;
            case TYPE_HM:
                pattern = "yyyy-MM-dd";
                suffix = " ";
                break;
            // Other modes pass content through unchanged, so it must already be in full form.
            default:
                pattern = "";
                suffix = "";
                break;
        }
        if (!TextUtils.isEmpty(pattern)){
             upteStartDate(buffer.append(new SimpleDateFormat(pattern).format(date)).append(suffix)
                     .append(content).toString());
        }else{
             upteStartDate(buffer.append(content).toString());
        }

        // The picker only calls back into onChanged once this method has run.
        this.mPicker.setOnChangeLisener(this);
    }

    public void upteStartDate(String dateStr) {
        ParsePosition pos = new ParsePosition(0);
        // Parsing with a ParsePosition returns null instead of throwing when the text does not
        // fit, and that result goes straight to the picker.
        Date date1 = mYMDHmFormat.parse(dateStr,pos);
        this.mPicker.upteStartDate(date1);
    }
}
