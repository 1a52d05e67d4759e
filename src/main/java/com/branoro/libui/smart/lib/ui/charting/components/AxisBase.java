/*
 * Holds the settings shared by both axes: label count, granularity, an optional label formatter, a
 * grid-line flag and grid and axis-line colors. Visibility and text settings come from
 * ComponentBase. getFormattedLabel turns a tick value into text, using the formatter when one is
 * set and otherwise formatting the number itself.
 */
package com.branoro.libui.smart.lib.ui.charting.components;

import android.graphics.Color;

import com.branoro.libui.smart.lib.ui.charting.formatter.IAxisValueFormatter;

import java.util.Locale;

/**
 * 坐标轴基类: 刻度数量与间隔、格式化、网格线与轴线
 */
public abstract class AxisBase extends ComponentBase {

    /**
     * Always kept within 2..25 by setLabelCount; the default of 6 is already inside that range.
     */
    protected int labelCount = 6;
    protected boolean forceLabels = false;
    protected float granularity = 1f;
    protected IAxisValueFormatter valueFormatter;
    protected boolean drawGridLines = true;
    protected int gridColor = Color.GRAY;
    protected int axisLineColor = Color.GRAY;

    public void setLabelCount(int count) {
        // Clamps to 2..25, so setLabelCount(1) stores 2 and setLabelCount(40) stores 25.
        labelCount = Math.max(2, Math.min(count, 25));
    }

    /**
     * The count is clamped the same way; the force flag is only stored here.
     */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** 刻度值对应的文字 */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        // Without a formatter, whole values print with no decimal point and others with one
        // decimal in US locale, so 3.0 gives "3" and 2.46 gives "2.5".
        return value == (long) value ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }
}
