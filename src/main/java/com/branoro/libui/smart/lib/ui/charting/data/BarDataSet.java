/*
 * One series of bars with its label, normal and highlight colors, and a flag for drawing value
 * labels. The list passed in is stored by reference, so later changes to it show up here. getYMax
 * and getYMin scan all entries but start from 0, so 0 is always inside the range they report.
 */
package com.branoro.libui.smart.lib.ui.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组柱子及其颜色、选中颜色、是否在柱顶画数值
 */
public class BarDataSet {

    private final List<BarEntry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int highLightColor = Color.rgb(255, 187, 115);
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> values, String label) {
        // A null list becomes an empty one, so the size and loop methods never meet null.
        this.values = values == null ? new ArrayList<BarEntry>() : values;
        this.label = label;
    }

    public List<BarEntry> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public BarEntry getEntryForIndex(int index) {
        // Index must be within 0..size-1, as List.get throws otherwise.
        return values.get(index);
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public float getYMax() {
        // Starting at 0 means the result is never below 0: values {-3, -1} give 0, and {2, 7} give
        // 7.
        float max = 0f;
        for (BarEntry e : values) {
            max = Math.max(max, e.getY());
        }
        return max;
    }

    public float getYMin() {
        // Starting at 0 means the result is never above 0: {2, 7} give 0, and {-3, 4} give -3. An
        // empty set gives 0 from both methods.
        float min = 0f;
        for (BarEntry e : values) {
            min = Math.min(min, e.getY());
        }
        return min;
    }
}
