/*
 * Plain mutable holder for a bar chart option: styles for axis, labels, split lines and tooltip, x
 * labels, and y values with a unit and normal and active styles. Each nested object starts
 * non-null, so a fresh instance can be read without null checks, while the x label and y value
 * lists start null.
 */
package com.branoro.libui.smart.lib.ui.charting.data;

import java.util.List;

/**
 * 柱状图组件的 option(JSON): 坐标轴、刻度文字、分割线、提示框与 x/y 数据
 */
public class ChartBarOptionData {

    public Axis axis = new Axis();
    public Label label = new Label();
    public SplitLine splitLine = new SplitLine();
    public Tooltip tooltip = new Tooltip();
    public X x = new X();
    public Y y = new Y();

    public static class Style {
        public String color;
        public String backgroundColor;
        public String boderColor;
        public double fontSize;
        public double opacity;
    }

    public static class Axis {
        public Style style = new Style();
    }

    public static class Label {
        public Style style = new Style();
    }

    public static class SplitLine {
        public boolean show;
        public Style style = new Style();
    }

    public static class Tooltip {
        public boolean show;
        public Style style = new Style();
    }

    public static class X {
        public List<String> label;
    }

    public static class Y {
        public List<Float> value;
        public String unit;
        public Style style = new Style();
        public Style activeStyle = new Style();
    }

    @Override
    public String toString() {
        // Prints only the x labels and y values, and tolerates x or y having been set to null.
        return "ChartBarOptionData{x=" + (x == null ? null : x.label) + ", y=" + (y == null ? null : y.value) + "}";
    }
}
