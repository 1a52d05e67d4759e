/*
 * Draws a full-screen loading panel: a centred title, a rounded progress bar, and a subtitle below
 * the bar. Sizes come from the current view size on every draw. setText and setPercent store new
 * values and call invalidate, so the next onDraw shows them. H5Activity builds this view through
 * the one-argument constructor and feeds it step text and download percentages.
 */
package com.branoro.msmartsdk.h5;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View{

    private float viewWidth;
    private float viewHeight;
    private float barInset;
    private final float defaultOffset = 50f;
    private final float maxPercent = 100f;
    private final int animDuration = 500;
    /**
     * Holds the value from setPercent, read as 0 to 100 when the bar width is computed.
     */
    private float percent = 0f;
    private float unusedOffset;
    private String titleText;
    private String subtitleText;
    private float unusedProgress = 0f;
    private Paint paint;
    private Rect textBounds;
    private int strokeWidth;

    /**
     * Allocates the anti-aliased paint and the reusable bounds rect that onDraw uses for every
     * text measurement.
     */
    public LoadingView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //4. 根据空间和比例，计算绘制位置
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Example: a 1080x1920 view gives an inset of 54 and a 50-pixel bar spanning x 54 to 1026
        // and y 935 to 985.
        barInset = viewWidth / 20;
        RectF rectF = new RectF(barInset, viewHeight / 2 - 25, viewWidth - barInset, viewHeight / 2 + 25);

        //4.画文字
        paint.setColor(0xff333333);
        paint.setTextSize(46f);
        // The measured bounds centre the title horizontally and place its baseline 30 pixels plus
        // its own height above the bar.
        paint.getTextBounds(titleText, 0, titleText.length(), textBounds);
        float dWidth = textBounds.width();
        float dHeight = textBounds.height();
        canvas.drawText(titleText, viewWidth / 2 - dWidth / 2, rectF.top - dHeight - 30, paint); // 居中

        //5.画bar
        //5.1画基bar
        paint.setColor(0xffD9D9D9);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRoundRect(rectF, 25, 25, paint);
        //5.2画百分比bar
        paint.setColor(0xff00B0F0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // With the example bar, percent 50 gives 54 + 50*972/100 = 540 as the right edge of the
        // fill.
        float right = rectF.left + percent * (rectF.right - rectF.left) / 100;
        // A value outside the bar, such as a percent below 0 or above 100, resets the edge to the
        // left side instead of overflowing the track.
        rectF.right = (right < rectF.left || right > rectF.right) ? rectF.left : right;
        canvas.drawRoundRect(rectF, 25, 25, paint);

        //6.画文字
        paint.setColor(0xff666666);
        paint.setTextSize(40f);
        paint.getFontMetricsInt();
        paint.getTextBounds(subtitleText, 0, subtitleText.length(), textBounds);
        dWidth = textBounds.width();
        dHeight = textBounds.height();
        // Only rectF.right was changed for the fill, so rectF.bottom is still the bar bottom and
        // the subtitle sits 30 pixels plus its height below it.
        canvas.drawText(subtitleText, viewWidth / 2 - dWidth / 2, rectF.bottom + 30 + dHeight, paint); // 居中

    }

    //测量工作
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * The int is stored as a float; the view redraws on the thread that calls this method, which
     * H5Activity keeps on the UI thread.
     */
    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    public void setText(String title, String subtitle) {
        this.titleText = title;
        this.subtitleText = subtitle;
        invalidate();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void finish() {

    }
}
