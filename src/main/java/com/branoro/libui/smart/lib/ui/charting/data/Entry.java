/*
 * A chart point whose x is fixed at construction and whose y can be changed through setY.
 */
package com.branoro.libui.smart.lib.ui.charting.data;

/**
 * 图表中的一个点: x 为序号, y 为数值
 */
public class Entry {

    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
