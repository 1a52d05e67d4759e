/*
 * Circular colour picker: onSizeChanged computes the centre, radius and two gradient shaders, and
 * onDraw paints a hue sweep covered by a white-to-clear radial fade, then a ring thumb. Every
 * touch goes through selectAt, which clamps the point to the wheel, turns its angle and distance
 * into an HSV colour, redraws and notifies the listener. The thumb position and selectedColor are
 * the state shared between touch handling and drawing.
 */
package com.branoro.basecore.ai.b2b.core.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 色环取色控件: 角度决定色相,离圆心的距离决定饱和度;拖动时回调所选颜色
 */
public class ColorWheelPicker extends View {

    public interface OnSeekColorListener {
        void onSeekColorListener(int color);
    }

    /**
     * Seven stops run from red back to red so the sweep has no seam at 0/360 degrees; with null
     * positions SweepGradient spaces them evenly, 60 degrees apart, matching HSV hue.
     */
    private static final int[] HUE_COLORS = new int[]{
            0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;
    /**
     * -1 means no thumb has been placed yet, so the first onSizeChanged puts it at the centre.
     */
    private float thumbX = -1;
    private float thumbY = -1;
    /**
     * Starts as white, which is also the colour at the centre, where saturation is 0.
     */
    private int selectedColor = Color.WHITE;
    private OnSeekColorListener listener;

    public ColorWheelPicker(Context context) {
        this(context, null);
    }

    public ColorWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(4f);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekColorListener(OnSeekColorListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // Leaves an 8 px margin inside the smaller side, e.g. 200 x 300 gives radius 92; the floor
        // of 1 keeps the divisions by radius in selectAt away from zero on tiny views.
        radius = Math.max(1f, Math.min(w, h) / 2f - 8f);
        wheelPaint.setShader(new SweepGradient(centerX, centerY, HUE_COLORS, null));
        // Opaque white at the centre fading to transparent at the rim, so the drawn colours pale
        // towards the middle, matching the distance / radius saturation used in colorAt.
        saturationPaint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        // Only the first size sets the thumb; later resizes keep its earlier coordinates.
        if (thumbX < 0) {
            thumbX = centerX;
            thumbY = centerY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, wheelPaint);
        canvas.drawCircle(centerX, centerY, radius, saturationPaint);
        // Drawn last so the thumb sits on top of both gradients.
        canvas.drawCircle(thumbX, thumbY, 12f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // While the finger is down or moving, the parent is asked not to intercept, so a
                // scrolling container cannot take over the drag; UP lifts that request.
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                selectAt(event.getX(), event.getY());
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            default:
                // CANCEL and other actions fall back to the default handling without changing the
                // colour.
                return super.onTouchEvent(event);
        }
    }

    /**
     * 选中 (x, y) 处的颜色,超出色环时取色环边缘上同一角度的颜色
     */
    public void selectAt(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // A point outside the wheel is pulled along the same ray onto the rim, e.g. radius 100 and
        // touch offset (300, 400), distance 500, becomes (60, 80) with distance 100 and saturation
        // 1.
        if (distance > radius) {
            dx = dx * radius / distance;
            dy = dy * radius / distance;
            distance = radius;
        }
        thumbX = centerX + dx;
        thumbY = centerY + dy;
        // distance / radius gives saturation from 0 at the centre to 1 at the rim.
        selectedColor = colorAt(dx, dy, distance / radius);
        invalidate();
        if (listener != null) {
            listener.onSeekColorListener(selectedColor);
        }
    }

    private static int colorAt(float dx, float dy, float saturation) {
        // View y grows downwards, so atan2 angles grow clockwise on screen, the same direction
        // SweepGradient paints; e.g. straight below the centre is 90 degrees, between yellow and
        // green.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            // atan2 gives -180 to 180, and HSV needs 0 to 360, e.g. straight up, -90, becomes 270.
            angle += 360f;
        }
        // Value is fixed at 1, so the wheel only yields full-brightness colours; min keeps
        // rounding from pushing saturation over 1.
        return Color.HSVToColor(new float[]{angle, Math.min(1f, saturation), 1f});
    }
}
