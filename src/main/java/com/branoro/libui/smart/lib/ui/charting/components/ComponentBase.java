/*
 * Base for chart parts, holding three plain properties: enabled (default true), text color
 * (default black) and text size (default 10). The setters only store values and trigger no redraw.
 */
package com.branoro.libui.smart.lib.ui.charting.components;

import android.graphics.Color;

/**
 * 图表部件基类: 是否显示、文字颜色与字号
 */
public abstract class ComponentBase {

    protected boolean enabled = true;
    protected int textColor = Color.BLACK;
    protected float textSize = 10f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** 字号(sp) */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
