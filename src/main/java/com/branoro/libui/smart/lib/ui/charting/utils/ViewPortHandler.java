/*
 * Tracks horizontal zoom and pan for a chart. refresh reads only the x scale from a matrix, keeps
 * it at 1 or more and resets the pan. translate then moves within the zoomed width.
 */
package com.branoro.libui.smart.lib.ui.charting.utils;

import android.graphics.Matrix;
import android.view.View;

/**
 * 图表的可视区域变换: 只用到横向缩放(不小于 1)与横向平移
 */
public class ViewPortHandler {

    private float scaleX = 1f;
    private float transX = 0f;

    /** 按矩阵更新缩放,返回并刷新 view */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        float[] values = new float[9];
        newMatrix.getValues(values);
        // Zoom below 1 is raised to 1, so the content is never narrower than the view.
        scaleX = Math.max(1f, values[Matrix.MSCALE_X]);
        // Pan resets on every refresh, so a new zoom starts at zero offset.
        transX = 0f;
        if (invalidate) {
            chart.invalidate();
        }
        return newMatrix;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getTransX() {
        return transX;
    }

    /** 横向平移,限制在内容范围内 */
    public void translate(float dx, float contentWidth) {
        // Example: contentWidth 300 at scale 2 gives minTrans -300, so transX stays within
        // -300..0; at scale 1 it stays at 0.
        float minTrans = -(contentWidth * scaleX - contentWidth);
        transX = Math.max(minTrans, Math.min(0f, transX + dx));
    }
}
