/*
 * Maps an axis position to text from a list, using the value as a list index.
 */
package com.branoro.libui.smart.lib.ui.charting.components;

import com.branoro.libui.smart.lib.ui.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * 以文字列表作 X 轴刻度: 第 i 个刻度显示第 i 个文字,越界时为空
 */
public class TextAxisValueFormatter implements IAxisValueFormatter {

    private final List<String> labels;

    public TextAxisValueFormatter(List<String> labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        // Text is returned only for values within 0.01 of an in-range integer. 2.0 and 2.005 both
        // give labels.get(2), while 2.3, -1, an index past the end or a null list give "".
        if (labels == null || index < 0 || index >= labels.size() || Math.abs(value - index) > 0.01f) {
            return "";
        }
        return labels.get(index);
    }
}
