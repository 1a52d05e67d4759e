/*
 * Text picker on top of ScrollPickerView: drawItem blends size and color between the selected and
 * normal styles by the distance fraction, so the middle item is largest and items a full slot away
 * look fully normal. A value chosen before matching data exists is parked in pendingValue and
 * applied when setDisPlayData supplies it.
 */
package com.branoro.libui.smart.lib.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.List;

/**
 * 文字滚动选择器: 选中项用选中字号与颜色,其余项按离中间的距离在两种字号/颜色之间过渡
 */
public class StringScrollPicker extends ScrollPickerView<CharSequence> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float normalTextSize;
    private float selectTextSize;
    private int normalTextColor = Color.GRAY;
    private int selectColor = Color.BLACK;
    /** 数据到来前设置的选中值,数据设置后再选中 */
    private String pendingValue;

    public StringScrollPicker(Context context) {
        this(context, null);
    }

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Default sizes 14sp and 18sp, converted to pixels through applyDimension.
        normalTextSize = sp(14);
        selectTextSize = sp(18);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    public void setDisPlayData(List<String> data) {
        // The double cast reuses the String list as CharSequence elements without copying, which
        // works because every String is a CharSequence.
        setData((List<CharSequence>) (List<?>) data);
        // Retries the parked value against the new data; it stays parked if still absent.
        if (pendingValue != null) {
            setSelectValue(pendingValue);
        }
    }

    /** 选中与 value 相同的一项;还没有这一项时,等数据设置后再选中 */
    public void setSelectValue(String value) {
        List<CharSequence> data = getData();
        for (int i = 0; i < data.size(); i++) {
            // Matches by string content, skipping null entries; the first equal entry wins.
            if (data.get(i) != null && data.get(i).toString().equals(value)) {
                setSelectedPosition(i);
                pendingValue = null;
                return;
            }
        }
        pendingValue = value;
    }

    public void setNormalTextSize(int size) {
        normalTextSize = sp(size);
        invalidate();
    }

    public void setSelectTextSize(int size) {
        selectTextSize = sp(size);
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        invalidate();
    }

    public void setSelectColor(int color) {
        selectColor = color;
        invalidate();
    }

    @Override
    public void drawItem(Canvas canvas, List<CharSequence> data, int position, float distanceFraction, float centerY, float itemHeight) {
        CharSequence text = data.get(position);
        if (text == null) {
            return;
        }
        // E.g. selected 18sp, normal 14sp and fraction 0.5 give a size of 16sp.
        paint.setTextSize(selectTextSize + (normalTextSize - selectTextSize) * distanceFraction);
        paint.setColor(blend(selectColor, normalTextColor, distanceFraction));
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text.toString(), getWidth() / 2f, baseline, paint);
    }

    private static int blend(int from, int to, float fraction) {
        // Linear interpolation per ARGB channel, truncated to int; fraction 0 gives from, 1 gives
        // to.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
