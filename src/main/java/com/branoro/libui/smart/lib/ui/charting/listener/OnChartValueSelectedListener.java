/*
 * Selection callbacks: onValueSelected receives the entry and its highlight, and onNothingSelected
 * signals that no value is selected.
 */
package com.branoro.libui.smart.lib.ui.charting.listener;

import com.branoro.libui.smart.lib.ui.charting.data.Entry;
import com.branoro.libui.smart.lib.ui.charting.highlight.Highlight;

/**
 * 点选图表中的值时回调
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
