/*
 * Indeterminate spinner: both constructors force indeterminate mode after the superclass has
 * applied any XML attributes, so a layout cannot turn it off.
 */
package com.branoro.ezcamera.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 播放缓冲时的转圈
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
