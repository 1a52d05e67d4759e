/*
 * Stand-in for the EZVIZ Open SDK's com.videogo.util.Utils (no registry serves the SDK): the size
 * of the play view. In portrait the video is as wide as the screen and keeps its ratio (height /
 * width); in landscape it fills the view, shrunk on one side to keep the ratio.
 */
package com.videogo.util;

import android.content.res.Configuration;
import android.widget.RelativeLayout;

public class Utils {
    public static RelativeLayout.LayoutParams getPlayViewLp(double ratio, int orientation,
            int localWidth, int localHeight, int viewWidth, int viewHeight) {
        int width;
        int height;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = localWidth;
            height = ratio > 0 ? (int) (localWidth * ratio) : localHeight;
        } else {
            width = viewWidth;
            height = viewHeight;
            if (ratio > 0) {
                if (viewHeight > viewWidth * ratio) {
                    height = (int) (viewWidth * ratio);
                } else {
                    width = (int) (viewHeight / ratio);
                }
            }
        }
        return new RelativeLayout.LayoutParams(width, height);
    }
}
