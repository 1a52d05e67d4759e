/*
 * A seek bar that draws the current progress as text over its thumb and keeps a scrolling parent
 * from taking over drags. The constructor reads text color, size, orientation and a background
 * image from attributes, then sets padding to leave room for the text. Each onDraw refreshes the
 * text through getProgressText, which uses an optional ProgressConvert, and centers it over the
 * thumb bounds. onTouchEvent measures vertical travel from the touch-down point and, through
 * requestParentDispatchTouchEvent and mIsHandleMotion, hands the gesture back to the parent once
 * it strays too far.
 */
package com.branoro.basecore.ai.b2b.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.branoro.msmartsdk.R;

/**
 * 自定义SeekBar上面显示文字
 */
public class MSeekBar extends AppCompatSeekBar {

    public static final int ORIENTATION_TOP = 1; //文字居上
    public static final int ORIENTATION_BOTTOM = 2; //文字居下
    public int mTextOrientation;
    public int mMin = 0;

    public int mStartY = 0;
    public int mStartX = 0;
    public boolean mIsFirstMove = false;
    public SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
    /**
     * Cleared when a drag moves too far vertically, so dispatchTouchEvent then reports later move
     * events as unhandled; reset on each touch-down.
     */
    public boolean mIsHandleMotion = true;
    public float mTextBaseLineY;
    public float mTextSize;
    public int mTextColor;
    public String mText;
    public float mTextWidth;
    public Bitmap mBackgroundBitmap;
    /**
     * Optional mapping from progress to label; when null the plain number is shown.
     */
    public ProgressConvert progressTextMap;
    public Paint mPaint;
    public float mBgWidth;
    public float mBgHeight;
    public int mWidth;

    public MSeekBar(Context context) {
        this(context, null);
    }

    /**
     * 获取文字
     */
    private String getProgressText() {
        if (progressTextMap != null) {
            return progressTextMap.convert(getProgress());
        }
        return getProgress() + "";
    }

    public MSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化控件
     */
    public MSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //获取自定义属性和默认值
        TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MSeekBar, defStyle, 0);
        // Only attributes actually set in XML are visited, so any attribute left unset keeps its
        // field default (0, or null for the bitmap).
        int n = mTypedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = mTypedArray.getIndex(i);
            if (attr == R.styleable.MSeekBar_fontColor) {
                mTextColor = mTypedArray.getColor(attr, 0xFFFFFFFF);
            } else if (attr == R.styleable.MSeekBar_fontSize) {
                mTextSize = mTypedArray.getDimension(attr, 15);
            } else if (attr == R.styleable.MSeekBar_textBackground) {
                mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), mTypedArray.getResourceId(attr, 0));
                mBgWidth = mBackgroundBitmap.getWidth();
                mBgHeight = mBackgroundBitmap.getHeight();
            } else if (attr == R.styleable.MSeekBar_textOrientation) {
                mTextOrientation = mTypedArray.getInt(attr, 1);
            }

        }
        mTypedArray.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        // Side padding of half the background width keeps text centered over the thumb from being
        // clipped at either end, and the top or bottom padding reserves the background height plus
        // 5 px; a 60x30 background gives 30 px sides and 35 px top.
        if (mTextOrientation == ORIENTATION_TOP) {
            setPadding((int) Math.ceil(mBgWidth) / 2, (int) Math.ceil(mBgHeight) + 5, (int) Math.ceil(mBgWidth) / 2, 0);
        } else {
            setPadding((int) Math.ceil(mBgWidth) / 2, 0, (int) Math.ceil(mBgWidth) / 2, (int) Math.ceil(mBgHeight) + 5);
        }

        // Start with no mapping so labels are plain progress numbers until setProgressText is
        // called.
        progressTextMap = null;

    }


    private void getTextLocation() {
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();

        mText = getProgressText();
        mTextWidth = mPaint.measureText(mText);
        // Centers the text vertically within the background height: with ascent -12, descent 4 and
        // height 30, the baseline is 15 - 4 + 8 = 19.
        mTextBaseLineY = mBgHeight / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getTextLocation();
        Rect rect = null;
        if (Build.VERSION.SDK_INT >= 16) {
            rect = getThumb().getBounds();
        }
        float start;
        float y;

        // Centers the text horizontally over the thumb, so it moves with the thumb as progress
        // changes.
        start = rect.left + (rect.width() - mTextWidth) / 2;
        // With baseline 19 and a thumb 40 px tall, y = 38 + 10.5 = 48.5.
        y = mTextBaseLineY * 2 + (rect.height() - mTextBaseLineY) / 2;

        canvas.drawText(mText, start, y, mPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only move events are filtered: once the drag has been handed to the parent, a handled
        // move still returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (super.dispatchTouchEvent(event)) {
                    return true && mIsHandleMotion;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_DOWN:
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_UP:
                return super.dispatchTouchEvent(event);
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsHandleMotion = true;
                mIsFirstMove = true;
                mStartY = (int) event.getY();
                mStartX = (int) event.getX();
                requestParentDispatchTouchEvent(true);
                super.onTouchEvent(event);
                return true;

            case MotionEvent.ACTION_MOVE:
                int height = getHeight();
                // Compare vertical travel with the view's own height: at height 48, moving 60 px
                // up or down from the touch-down point releases the gesture to the parent.
                int dy = (int) Math.abs(event.getY() - mStartY);
                if (dy > height) {
                    requestParentDispatchTouchEvent(false);
                    mIsHandleMotion = false;
                    super.onTouchEvent(event);
                    return false;
                } else {
                    requestParentDispatchTouchEvent(true);
                    super.onTouchEvent(event);
                    return true;
                }
            case MotionEvent.ACTION_UP:
                requestParentDispatchTouchEvent(false);
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                requestParentDispatchTouchEvent(false);
                super.onTouchEvent(event);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * true blocks the parent from intercepting and offers this view as focusable; false lets the
     * parent intercept again and clears this view's focus in the parent.
     */
    private void requestParentDispatchTouchEvent(boolean isDoDispatch) {
        ViewParent viewParent = this.getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(isDoDispatch);
            if (isDoDispatch) {
                viewParent.focusableViewAvailable(this);
            } else {
                viewParent.clearChildFocus(this);
            }
        }
    }

    @Override
    public Drawable getThumb() {
        return super.getThumb();
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        // The listener is kept in a field as well as passed to the superclass.
        mOnSeekBarChangeListener = onSeekBarChangeListener;
        super.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * Passing null restores the plain numeric label; the new text shows on the next redraw.
     */
    public void setProgressText(ProgressConvert map) {
        progressTextMap = map;
    }

    /**
     * Turns a progress value into the label drawn above the thumb.
     */
    public interface ProgressConvert {
        String convert(int progress);
    }
}
