/*
 * Draws a ring progress indicator entirely in onDraw from a few fields: a full background ring, a
 * progress arc starting at 12 o'clock and sweeping clockwise, an optional inner disc, a marker
 * dot, a thumb dot at the arc's end and centred text. Setters store values and call invalidate, or
 * requestLayout for size overrides, so changes show on the next frame. Stroke widths follow
 * wheelSize through applyStroke.
 */
package com.branoro.libui.smart.lib.ui.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * 环形进度条: 背景圆环、进度弧、可选的内圆、标记与拖动点,中间显示数值(可带小数与单位)。
 * 进度为 0~1 的比例,显示的数值为 进度 × 最大值
 */
public class HoloCircularProgressBar extends View {

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    /**
     * Fraction 0 to 1, clamped in setProgress; that public setter is also what the ObjectAnimator
     * in animate calls.
     */
    private float progress = 0f;
    /**
     * Marker position as a fraction of a turn, not clamped; 0.25 puts the marker at 3 o'clock.
     */
    private float markerProgress = 0f;
    private int maxProgress = 100;
    private int wheelSize = 10;
    /**
     * Size and radius overrides; any value of 0 or less means use the measured or derived size.
     */
    private int customWidth = -1;
    private int customHeight = -1;
    private int customRadius = -1;
    private boolean markerEnabled = true;
    private boolean thumbEnabled = true;
    private boolean textVisible = true;
    private boolean decimal = false;
    private boolean innerCircleEnabled = false;
    private String unit = "%";

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#00B9EF"));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.parseColor("#999999"));
        innerCirclePaint.setStyle(Paint.Style.FILL);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.GRAY);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.parseColor("#00B9EF"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#00B9EF"));
        // 13sp turned into pixels with the scaled density, so it follows the user's font scale.
        textPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
        applyStroke();
    }

    private void applyStroke() {
        progressPaint.setStrokeWidth(wheelSize);
        backgroundPaint.setStrokeWidth(wheelSize);
        markerPaint.setStrokeWidth(wheelSize / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive custom size wins over the measure spec outright, even if the parent offers
        // less room.
        int width = customWidth > 0 ? customWidth : getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = customHeight > 0 ? customHeight : getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The default radius leaves room for the stroke: e.g. 200×160 content with wheelSize 10
        // gives 160/2 − 10 = 70.
        float radius = customRadius > 0 ? customRadius : Math.min(contentWidth, contentHeight) / 2f - wheelSize;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        circleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (innerCircleEnabled) {
            canvas.drawCircle(cx, cy, radius - wheelSize / 2f, innerCirclePaint);
        }
        // Angle 270 is 12 o'clock, because Android arcs start at 3 o'clock and grow clockwise.
        canvas.drawArc(circleBounds, 270, 360, false, backgroundPaint);
        float sweep = 360f * progress;
        canvas.drawArc(circleBounds, 270, sweep, false, progressPaint);
        if (markerEnabled) {
            // Subtracting 90° moves zero from 3 o'clock to 12 o'clock, so marker and thumb line up
            // with the arc's start.
            double angle = Math.toRadians(360f * markerProgress - 90f);
            float mx = cx + (float) (radius * Math.cos(angle));
            float my = cy + (float) (radius * Math.sin(angle));
            canvas.drawCircle(mx, my, wheelSize / 2f, markerPaint);
        }
        if (thumbEnabled) {
            double angle = Math.toRadians(sweep - 90f);
            // The thumb's radius equals the full wheel width, twice the marker's, so it overhangs
            // the ring.
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), wheelSize, thumbPaint);
        }
        if (textVisible) {
            // Shifting by half of ascent plus descent centres the glyph box vertically on cy.
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(getProgressText(), cx, baseline, textPaint);
        }
    }

    /** 中间显示的文字: 进度 × 最大值,按设置保留一位小数并加单位 */
    public String getProgressText() {
        // E.g. progress 0.456 with max 100 gives 45.6: decimal shows 45.6%, otherwise Math.round
        // gives 46%; Locale.US keeps the dot as separator and a null unit adds nothing.
        float value = progress * maxProgress;
        String number = decimal ? String.format(Locale.US, "%.1f", value) : String.valueOf(Math.round(value));
        return number + (unit == null ? "" : unit);
    }

    /** 当前进度(0~1) */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped, e.g. 1.3 draws a full ring.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Zero or negative falls back to 100, e.g. 0 becomes 100.
        this.maxProgress = maxProgress <= 0 ? 100 : maxProgress;
        invalidate();
    }

    public float getMarkerProgress() {
        return markerProgress;
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = markerProgress;
        invalidate();
    }

    /**
     * 以动画把进度从当前值变到 progress(0~1)
     */
    public void animate(HoloCircularProgressBar progressBar, Animator.AnimatorListener listener, float progress, int duration) {
        // Animates the bar passed in, not necessarily this one; ObjectAnimator calls setProgress
        // on each frame, so animated values are clamped too.
        ObjectAnimator animator = ObjectAnimator.ofFloat(progressBar, "progress", progressBar.getProgress(), progress);
        // A negative duration becomes 0, which jumps straight to the target.
        animator.setDuration(duration < 0 ? 0 : duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public void setMarkerEnabled(boolean enabled) {
        markerEnabled = enabled;
        invalidate();
    }

    public void setThumbEnabled(boolean enabled) {
        thumbEnabled = enabled;
        invalidate();
    }

    public void setCustomWidth(int width) {
        customWidth = width;
        requestLayout();
    }

    public void setCustomHeight(int height) {
        customHeight = height;
        requestLayout();
    }

    public void setCircularCustomRadius(int radius) {
        customRadius = radius;
        invalidate();
    }

    public void setInnerCircleColor(int color) {
        innerCirclePaint.setColor(color);
        // Setting a color is the only way to turn on the inner disc, and it then stays on.
        innerCircleEnabled = true;
        invalidate();
    }

    public void setWheelSize(int size) {
        wheelSize = size;
        applyStroke();
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        // The thumb follows the progress color, while the marker keeps its own gray.
        thumbPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        // Takes sp, converted like the default size.
        textPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextBold(boolean bold) {
        textPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        invalidate();
    }

    public void setTextVisible(boolean visible) {
        textVisible = visible;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setDecimalStatus(boolean decimal) {
        this.decimal = decimal;
        invalidate();
    }
}
