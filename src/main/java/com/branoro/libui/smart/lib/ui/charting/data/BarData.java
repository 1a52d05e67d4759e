/*
 * Wraps one BarDataSet together with a bar width given as a fraction of each x step, default 0.85.
 */
package com.branoro.libui.smart.lib.ui.charting.data;

/**
 * 柱状图的数据: 一组柱子与柱宽(占每个 x 间隔的比例)
 */
public class BarData {

    private final BarDataSet dataSet;
    private float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public int getEntryCount() {
        // A null data set counts as zero entries.
        return dataSet == null ? 0 : dataSet.getEntryCount();
    }
}
