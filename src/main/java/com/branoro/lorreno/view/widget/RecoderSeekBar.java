/*
 * SeekBar whose dragging can be switched off: while touchEnabled is false, every touch event is
 * consumed before SeekBar handling sees it, so the thumb cannot be moved by hand. Every
 * constructor starts with touch enabled.
 */
package com.branoro.lorreno.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 自定义的不可拖动的SeekBar
 */
public class RecoderSeekBar extends SeekBar {

    /***
     * 进度条是否可拖动
     */
    public boolean touchEnabled;

    public RecoderSeekBar(Context context) {
        super(context);
        touchEnabled = true;
    }

    public RecoderSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchEnabled = true;
    }

    public RecoderSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchEnabled = true;
    }

    /**
     * 重写onTouchEvent方法，控制进度条的触事件
     *
     * @param event 事件
     * @return true:拦截后续事件，表示不允许进度条拖动，false:允许继续传递事件，进度条允许拖动。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Returning true claims the whole gesture, so none of its events fall through to
            // parent views either.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setCanTouchAble(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }
}
