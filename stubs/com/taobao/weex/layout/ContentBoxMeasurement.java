/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex.layout;

import com.taobao.weex.ui.component.WXComponent;

/** Measures a component's content box for the layout engine. */
public abstract class ContentBoxMeasurement {

    protected WXComponent mComponent;
    protected float mMeasureWidth;
    protected float mMeasureHeight;

    public ContentBoxMeasurement() {
    }

    public ContentBoxMeasurement(WXComponent component) {
        mComponent = component;
    }

    /** Runs layoutBefore, measureInternal and layoutAfter with the measured size. */
    public final void measure(float width, float height, int widthMeasureMode, int heightMeasureMode) {
        layoutBefore();
        measureInternal(width, height, widthMeasureMode, heightMeasureMode);
        layoutAfter(mMeasureWidth, mMeasureHeight);
    }

    public abstract void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode);

    public abstract void layoutBefore();

    public abstract void layoutAfter(float computedWidth, float computedHeight);

    public float getWidth() {
        return mMeasureWidth;
    }

    public float getHeight() {
        return mMeasureHeight;
    }

    public void destroy() {
        mComponent = null;
    }
}
