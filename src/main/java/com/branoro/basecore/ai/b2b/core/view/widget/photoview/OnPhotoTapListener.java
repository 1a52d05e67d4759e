/*
 * Callback for a tap on a photo view, giving the view and the tap position.
 */
package com.branoro.basecore.ai.b2b.core.view.widget.photoview;

import android.widget.ImageView;

/**
 * 点击图片区域的回调,x、y 为点击位置相对图片宽高的比例(0~1)
 */
public interface OnPhotoTapListener {

    void onPhotoTap(ImageView imageView, float x, float y);
}
