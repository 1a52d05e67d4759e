/*
 * A bar entry that adds nothing to Entry beyond its type.
 */
package com.branoro.libui.smart.lib.ui.charting.data;

/**
 * 柱状图的一根柱子
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
