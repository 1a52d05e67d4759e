/*
 * An EditText that draws a clear icon near its right edge while it has focus and holds text, and
 * empties itself when a touch is released over that icon. All constructors share init, which loads
 * the icon and registers a text watcher that forces a redraw on every edit. onDraw computes the
 * icon's left edge into mLeft, and onTouchEvent reuses that stored value for hit testing, so the
 * hit area follows the last drawn position.
 */
package com.branoro.basecore.ai.b2b.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.branoro.msmartsdk.R;

/**
 * 带清除功能的EditText
 */

public class EditClearView extends EditText {

    public Bitmap mClearBitMap;
    /**
     * Gap in dp between the icon and the view's right edge; it is scaled by screen density when
     * the position is computed.
     */
    public int mClearBitMapMarginLeft = 20;
    public float mLeft;
    public Context mContext;

    public EditClearView(Context context) {
        super(context);
        init(context);
    }

    public EditClearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditClearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        mClearBitMap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.edit_clear);
        this.mContext = context;
        // 初始化left
        mLeft = pxToDp(context, getWidth() - mClearBitMap.getWidth()) - mClearBitMapMarginLeft;
        // Before layout getWidth() is 0, so this starting value is provisional; onDraw replaces it
        // using the real width.
        mLeft = dpToPx(mLeft);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraw so the icon appears or disappears as the text becomes non-empty or empty.
                invalidate();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(getText()) && hasFocus()) {
            float top = (getHeight() - mClearBitMap.getHeight()) / 2;
            final float left = getWidth() - mClearBitMap.getWidth();
            // The pixel position is converted to dp, the dp margin subtracted, then converted
            // back: at density 2, width 400 px and icon 40 px, 360 px becomes 180 dp, minus 20
            // gives 160 dp, so the icon starts at 320 px.
            this.mLeft = pxToDp(left) - mClearBitMapMarginLeft;
            mLeft = dpToPx(mLeft);
            canvas.drawBitmap(mClearBitMap, mLeft, top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int eventX = (int) event.getX();
                // The hit area is the icon's width widened by 8 dp on each side, and only the x
                // coordinate is tested.
                int rectLeft = (int) mLeft - dpToPx(8);
                int rectRight = (int) mLeft + mClearBitMap.getWidth() + dpToPx(8);
                if (rectLeft < eventX && eventX < rectRight) {
                    // Emptying the text fires the watcher, whose redraw then leaves the icon out.
                    setText("");
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置清除按钮右边距
     *
     * @param rightMargin dp
     */
    @SuppressWarnings("unused")
    public void setmClearBitMapRightMargin(int rightMargin) {
        this.mClearBitMapMarginLeft = rightMargin;
    }

    /**
     * dp转px
     */
    private int dpToPx(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px转dp
     */
    private int pxToDp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * dp转px
     */
    private int dpToPx(float dpVal) {
        // Without a context the value is only truncated, with no density scaling; conversions with
        // a context add 0.5 to round to the nearest integer.
        return mContext == null ? (int) dpVal : dpToPx(mContext, dpVal);
    }

    /**
     * px转dp
     */
    public int pxToDp(float pxValue) {
        return mContext == null ? (int) pxValue : pxToDp(mContext, pxValue);
    }
}
