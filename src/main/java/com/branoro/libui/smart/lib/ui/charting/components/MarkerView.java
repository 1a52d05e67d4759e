/*
 * Abstract marker layout that is placed over a selected value. A subclass sets its content and
 * then calls super.refreshContent, which measures and lays the view out at its natural size.
 * draw(Canvas, x, y) uses that size to centre the marker above the point. The chart set by
 * setChartView is used only to keep the marker within the chart's width.
 */
package com.branoro.libui.smart.lib.ui.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import com.branoro.libui.smart.lib.ui.charting.charts.BarChart;
import com.branoro.libui.smart.lib.ui.charting.data.Entry;
import com.branoro.libui.smart.lib.ui.charting.highlight.Highlight;

/**
 * 选中值时在其上方显示的提示框: refreshContent 更新内容,draw 把它画在给定位置上方居中,不超出图表
 */
public abstract class MarkerView extends RelativeLayout {

    private BarChart chartView;

    public MarkerView(Context context) {
        super(context);
    }

    public void setChartView(BarChart chart) {
        chartView = chart;
    }

    public BarChart getChartView() {
        return chartView;
    }

    /** 按选中的点更新内容并重新测量 */
    public void refreshContent(Entry e, Highlight highlight) {
        // Unspecified specs let the content take its natural size, and laying out at (0,0) makes
        // getWidth and getHeight valid for the positioning in draw.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void draw(Canvas canvas, float posX, float posY) {
        // Example: a point at (100, 80) with a 60x30 marker gives x = 70 and y = 50. x is then
        // clamped to 0..chart width minus marker width, and y to at least 0.
        float x = posX - getWidth() / 2f;
        float y = posY - getHeight();
        if (chartView != null) {
            x = Math.max(0, Math.min(x, chartView.getWidth() - getWidth()));
        }
        y = Math.max(0, y);
        // The translate is undone through restoreToCount, so later drawing on the same canvas is
        // not shifted.
        int saveId = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Returns the first child, or null when no child has been added.
     */
    protected View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
