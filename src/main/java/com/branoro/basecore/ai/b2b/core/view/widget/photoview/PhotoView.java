/*
 * Zoomable image view that keeps the library behaviour and only adapts tap callbacks:
 * setOnPhotoTapListener wraps the app's listener so it receives this view as an ImageView together
 * with the library's x and y.
 */
package com.branoro.basecore.ai.b2b.core.view.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 可缩放的图片控件(PhotoView),点击回调以 ImageView 形式给出
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        // Null clears the library listener rather than wrapping null, which would fail on the
        // first tap.
        if (listener == null) {
            super.setOnPhotoTapListener(null);
            return;
        }
        super.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                listener.onPhotoTap(PhotoView.this, x, y);
            }
        });
    }
}
