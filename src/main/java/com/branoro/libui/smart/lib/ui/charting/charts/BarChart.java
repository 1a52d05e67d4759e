/*
 * Custom View that draws one bar data set with its own canvas code: a left value axis with
 * optional grid lines, one bar per entry with value and x labels, and an optional marker over the
 * selected bar. The geometry is recomputed on every draw from the view size, the axis label widths
 * and the ViewPortHandler's horizontal scale and translation. getBarBounds is the one source of
 * bar rectangles for drawing, marker placement and hit testing. Touches pan the chart when it is
 * zoomed in and turn short taps into selection changes reported to the listener.
 */
package com.branoro.libui.smart.lib.ui.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.libui.smart.lib.ui.charting.components.Description;
import com.branoro.libui.smart.lib.ui.charting.components.Legend;
import com.branoro.libui.smart.lib.ui.charting.components.MarkerView;
import com.branoro.libui.smart.lib.ui.charting.components.XAxis;
import com.branoro.libui.smart.lib.ui.charting.components.YAxis;
import com.branoro.libui.smart.lib.ui.charting.data.BarData;
import com.branoro.libui.smart.lib.ui.charting.data.BarDataSet;
import com.branoro.libui.smart.lib.ui.charting.data.BarEntry;
import com.branoro.libui.smart.lib.ui.charting.highlight.Highlight;
import com.branoro.libui.smart.lib.ui.charting.listener.OnChartValueSelectedListener;
import com.branoro.libui.smart.lib.ui.charting.utils.ViewPortHandler;

/**
 * 柱状图: 左侧 Y 轴刻度与网格线、底部 X 轴文字、每个 x 一根柱子;点选柱子高亮并显示提示框,
 * 横向放大(ViewPortHandler)后可左右拖动
 */
public class BarChart extends View {

    /**
     * gridPaint and labelPaint are shared by several drawing steps, so each step sets color,
     * style, size and alignment before use.
     */
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    /**
     * Null means no data; hasData also treats a set with zero entries as empty.
     */
    private BarData data;
    private String noDataText = "No chart data available.";
    private OnChartValueSelectedListener selectionListener;
    private MarkerView marker;
    /**
     * Selected bar, matched to bar indices by its rounded x; null when nothing is selected.
     */
    private Highlight highlight;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground;
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    /**
     * lastTouchX moves with each MOVE event so panning uses deltas; downX stays at the press point
     * so a tap can be told from a drag.
     */
    private float lastTouchX;
    private float downX;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Also used for the centered no-data text.
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(sp(12));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setData(BarData data) {
        this.data = data;
        // The old highlight is dropped because its index may not exist in the new data.
        highlight = null;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public Highlight getHighlighted() {
        return highlight;
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    /**
     * The Y axis gutter is the wider of the formatted labels at both range ends plus an sp(8) gap,
     * so no label is clipped; with the axis disabled it is only sp(4).
     */
    private float leftOffset() {
        if (!axisLeft.isEnabled()) {
            return sp(4);
        }
        labelPaint.setTextSize(sp(axisLeft.getTextSize()));
        float[] range = yRange();
        float width = Math.max(labelPaint.measureText(axisLeft.getFormattedLabel(range[1])),
                labelPaint.measureText(axisLeft.getFormattedLabel(range[0])));
        return width + sp(8);
    }

    /**
     * Room for one line of X labels plus sp(6) padding.
     */
    private float bottomOffset() {
        labelPaint.setTextSize(sp(xAxis.getTextSize()));
        return labelPaint.getFontSpacing() + sp(6);
    }

    /**
     * Needs data to be set. Returns the axis span as [bottom, top], derived by the axis from the
     * set's min and max.
     */
    private float[] yRange() {
        BarDataSet set = data.getDataSet();
        return axisLeft.computeRange(set.getYMin(), set.getYMax());
    }

    /** 第 index 根柱子的区域(屏幕坐标) */
    public RectF getBarBounds(int index) {
        // Example with sp(8) = 24 px, a view 1084 px wide and 424 px tall, left 60, bottom 400, 10
        // entries, scale 1, translation 0: step = 1000 / 10 = 100. Entry x = 3 sits at 60 + 100 *
        // 3.5 = 410.
        float left = leftOffset();
        float top = sp(8);
        float bottom = getHeight() - bottomOffset();
        float contentWidth = getWidth() - left - sp(8);
        int count = data.getEntryCount();
        // Scale widens every step, so zooming in stretches the bars past the content edge;
        // translation then picks which part shows.
        float step = contentWidth * viewPortHandler.getScaleX() / count;
        float[] range = yRange();
        BarEntry entry = data.getDataSet().getEntryForIndex(index);
        // Placement uses the entry's x value, not its index; x values 0 to count-1 fill the width
        // exactly.
        float centerX = left + viewPortHandler.getTransX() + step * (entry.getX() + 0.5f);
        // Bar width is a fraction of the step, capped at one full step; e.g. 0.8 gives a half
        // width of 40 px, so the bar spans 370 to 450.
        float halfWidth = step * Math.min(1f, data.getBarWidth()) / 2f;
        // The value is mapped linearly between bottom (range[0]) and top (range[1]); with range
        // 0..100, y = 50 lands at 400 - 0.5 * 376 = 212.
        float yTop = bottom - (entry.getY() - range[0]) / (range[1] - range[0]) * (bottom - top);
        float yBase = bottom - (0 - range[0]) / (range[1] - range[0]) * (bottom - top);
        // The bar runs between its value and the zero line, so negative values hang below zero;
        // min and max keep the rectangle ordered.
        return new RectF(centerX - halfWidth, Math.min(yTop, yBase), centerX + halfWidth, Math.max(yTop, yBase));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without entries only the optional message is drawn; nothing below runs.
        if (!hasData()) {
            if (noDataText != null && noDataText.length() > 0) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            }
            return;
        }
        float left = leftOffset();
        float top = sp(8);
        float right = getWidth() - sp(8);
        float bottom = getHeight() - bottomOffset();
        float[] range = yRange();

        if (drawGridBackground) {
            gridPaint.setStyle(Paint.Style.FILL);
            gridPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, gridPaint);
            // Restored because the same paint strokes grid and axis lines later.
            gridPaint.setStyle(Paint.Style.STROKE);
        }
        // Y 轴刻度与网格线
        if (axisLeft.isEnabled()) {
            labelPaint.setTextSize(sp(axisLeft.getTextSize()));
            labelPaint.setColor(axisLeft.getTextColor());
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            int count = axisLeft.getLabelCount();
            // Labels divide the range into count - 1 intervals; with 5 labels over 0..100 they
            // read 0, 25, 50 and 75, and 100 as well only when the top label is enabled.
            int drawn = axisLeft.isDrawTopYLabelEntryEnabled() ? count : count - 1;
            for (int i = 0; i < drawn; i++) {
                float value = range[0] + (range[1] - range[0]) * i / (count - 1);
                float y = bottom - (bottom - top) * i / (count - 1);
                // A third of the text size below the tick roughly centers the text on its grid
                // line.
                canvas.drawText(axisLeft.getFormattedLabel(value), left - sp(4), y + labelPaint.getTextSize() / 3f, labelPaint);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    gridPaint.setColor(axisLeft.getGridColor());
                    canvas.drawLine(left, y, right, y, gridPaint);
                }
            }
            gridPaint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(left, top, left, bottom, gridPaint);
        }
        // 柱子与 X 轴文字
        canvas.save();
        // Clipping to the content width keeps panned bars and their x labels out of the Y axis
        // gutter; the axis line itself is drawn after the restore.
        canvas.clipRect(left, 0, right, getHeight());
        BarDataSet set = data.getDataSet();
        labelPaint.setTextSize(sp(xAxis.getTextSize()));
        labelPaint.setColor(xAxis.getTextColor());
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            RectF bar = getBarBounds(i);
            if (drawBarShadow) {
                barPaint.setColor(Color.argb(40, 0, 0, 0));
                canvas.drawRect(bar.left, top, bar.right, bottom, barPaint);
            }
            // A bar counts as selected when its index equals the highlight's rounded x, which
            // matches getBarBounds only when each entry's x equals its index.
            boolean selected = highlight != null && Math.round(highlight.getX()) == i;
            barPaint.setColor(selected ? set.getHighLightColor() : set.getColor());
            barRect.set(bar);
            canvas.drawRect(barRect, barPaint);
            BarEntry entry = set.getEntryForIndex(i);
            if (set.isDrawValuesEnabled()) {
                // The value goes sp(2) above the bar top, or one text height inside the bar below
                // its top edge.
                float y = drawValueAboveBar ? bar.top - sp(2) : bar.top + labelPaint.getTextSize();
                canvas.drawText(axisLeft.getFormattedLabel(entry.getY()), bar.centerX(), y, labelPaint);
            }
            canvas.drawText(xAxis.getFormattedLabel(entry.getX()), bar.centerX(), getHeight() - sp(4), labelPaint);
        }
        canvas.restore();
        gridPaint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(left, bottom, right, bottom, gridPaint);

        // The marker is drawn after the clip is restored, so it can reach outside the content
        // area; it is anchored at the selected bar's top center.
        if (marker != null && highlight != null) {
            int index = Math.round(highlight.getX());
            if (index >= 0 && index < set.getEntryCount()) {
                RectF bar = getBarBounds(index);
                marker.refreshContent(set.getEntryForIndex(index), highlight);
                marker.draw(canvas, bar.centerX(), bar.top);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                downX = event.getX();
                // When zoomed in, the parent is asked not to take the gesture, so horizontal drags
                // pan the chart instead of scrolling a container.
                if (viewPortHandler.getScaleX() > 1f) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning true on DOWN is what makes the view receive the following MOVE and UP
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (viewPortHandler.getScaleX() > 1f) {
                    // Pans by the finger's movement since the last event; the content width is
                    // passed along with the delta.
                    viewPortHandler.translate(event.getX() - lastTouchX, getWidth() - leftOffset() - sp(8));
                    invalidate();
                }
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // A release within sp(8) of the press, measured horizontally, counts as a tap and
                // selects; longer drags only pan.
                if (Math.abs(event.getX() - downX) < sp(8)) {
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** 点选 (x, y) 所在 x 间隔的柱子;再次点选同一根或点在柱子外则取消选中 */
    public void selectAt(float x, float y) {
        // Only the x coordinate is tested; y is ignored, so a tap anywhere in a bar's column hits
        // it.
        Highlight selected = null;
        BarEntry entry = null;
        BarDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            RectF bar = getBarBounds(i);
            // The hit zone is at least sp(24) wide, so thin bars stay tappable; the first bar
            // whose zone holds x wins.
            float half = Math.max(bar.width(), sp(24)) / 2f;
            if (x >= bar.centerX() - half && x <= bar.centerX() + half) {
                entry = set.getEntryForIndex(i);
                selected = new Highlight(entry.getX(), entry.getY(), 0);
                break;
            }
        }
        // A miss, or a tap on the bar already selected, clears the selection and calls
        // onNothingSelected; otherwise the new bar is selected and reported with its entry.
        if (selected == null || (highlight != null && Math.round(highlight.getX()) == Math.round(selected.getX()))) {
            highlight = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlight = selected;
            if (selectionListener != null) {
                selectionListener.onValueSelected(entry, selected);
            }
        }
        invalidate();
    }
}
