/*
 * Turns an axis value into label text; AxisBase.getFormattedLabel calls it, passing itself as the
 * axis.
 */
package com.branoro.libui.smart.lib.ui.charting.formatter;

import com.branoro.libui.smart.lib.ui.charting.components.AxisBase;

/**
 * 坐标轴刻度文字
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
