/*
 * Y axis settings: label placement, whether the top label is drawn, top and bottom padding in
 * percent, and an optional fixed minimum. computeRange combines these with the data extent to
 * produce the drawn range.
 */
package com.branoro.libui.smart.lib.ui.charting.components;

/**
 * Y 轴: 最小值、顶部/底部留白(百分比)、是否画最高刻度
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean drawTopYLabelEntry = true;
    private float spaceTop = 10f;
    private float spaceBottom = 10f;
    /**
     * Null means no fixed minimum; the bottom is then taken from the data and padded.
     */
    private Float axisMinimum = null;

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public boolean isDrawTopYLabelEntryEnabled() {
        return drawTopYLabelEntry;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        drawTopYLabelEntry = enabled;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /**
     * 数据范围 [dataMin, dataMax] 加上留白后的坐标轴范围 {min, max}
     */
    public float[] computeRange(float dataMin, float dataMax) {
        float min = axisMinimum != null ? axisMinimum : dataMin;
        float max = dataMax;
        // A flat or inverted range is widened to one unit, so range below is never zero or
        // negative.
        if (max <= min) {
            max = min + 1f;
        }
        float range = max - min;
        // A fixed minimum is kept exact; only a data-derived minimum gets bottom padding.
        if (axisMinimum == null) {
            min = min - range * spaceBottom / 100f;
        }
        // Example: data 0..50 with the default 10% padding and no minimum gives range 50, min -5
        // and max 55. After setAxisMinimum(0), min stays 0 and max is 55.
        max = max + range * spaceTop / 100f;
        return new float[]{min, max};
    }
}
