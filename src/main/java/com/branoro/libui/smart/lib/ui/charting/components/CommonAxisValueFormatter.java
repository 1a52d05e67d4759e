/*
 * Formats axis values with a DecimalFormat pattern chosen once, at construction, from the label
 * count; the axis argument is ignored.
 */
package com.branoro.libui.smart.lib.ui.charting.components;

import com.branoro.libui.smart.lib.ui.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * 数值刻度: 刻度少于 4 个(数据很小)时保留一位小数,否则取整
 */
public class CommonAxisValueFormatter implements IAxisValueFormatter {

    private final DecimalFormat format;

    public CommonAxisValueFormatter(int labelCount) {
        // Below 4 labels, "0.#" keeps one optional decimal (2.5 stays "2.5", 2.0 becomes "2");
        // from 4 up, "0" prints integers.
        format = labelCount < 4 ? new DecimalFormat("0.#") : new DecimalFormat("0");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return format.format(value);
    }
}
