/*
 * Wraps an ScPicker in a FrameLayout so it can sit in a layout. The picker starts with no data, so
 * its row is empty until updateData builds wheels into it; the other public methods forward to the
 * picker.
 */
package com.branoro.libui.smart.lib.ui.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ScPickerView extends FrameLayout {
    public ScPicker mScPicker;
    public final Context mContext;

    public ScPickerView(@NonNull Context context) {
        this(context, null);
    }

    public ScPickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScPickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        List<List<String>> data = new ArrayList<>();
        // With empty data, makeCenterView adds no wheels; later updateData calls create them
        // inside the row added below.
        mScPicker = new ScPicker(mContext, data);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The row is built once and fills this frame, so a first-column prefix label set on
        // mScPicker after construction never appears.
        addView(mScPicker.makeCenterView(), params);
    }

    /**
     * @return get selected index array;
     */
    public JSONArray getPickerSelectedIndexs() {
        return mScPicker.getSelectIndexArr();
    }

    /**
     * selecting item callback
     * @param onWheelListener
     */
    public void setOnWheelListener(ScPicker.OnWheelListener onWheelListener) {
        mScPicker.setOnWheelListener(onWheelListener);
    }

    /**
     * set picker style;
     */
    public void setStyle(int scPickerWidth, int textSize, String normalColor, String focusColor) {
        // Style values are stored on the picker and read only when a wheel is created, so they
        // reach wheels built by later updateData calls, and wheels that already exist keep their
        // old style. Color.parseColor throws IllegalArgumentException for an unrecognised color
        // string.
        mScPicker.setTextSize(textSize);
        // The focus color goes first, matching the parameter order of setTextColor(focus, normal).
        mScPicker.setTextColor(Color.parseColor(focusColor), Color.parseColor(normalColor));
    }

    /**
     * updates throughout list all data
     * @param data
     */
    public void updateData(List<List<String>> data) {
        mScPicker.updateData(data);
    }

    /**
     * @param indexArr update selected index array
     */
    public void updateIndex(List<Integer> indexArr) {
        mScPicker.updateIndex(indexArr);
    }

    /**
     * @param newSize set height of item
     */
    public void updateItemHeight(int newSize) {
        mScPicker.updateItemHeight(newSize);
    }
}
