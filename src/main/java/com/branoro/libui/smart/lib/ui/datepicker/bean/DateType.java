package com.branoro.libui.smart.lib.ui.datepicker.bean;

/**
 * 日期选择器显示的列: 日 / 日 时 分 / 时 分,以及对应的格式
 */
public enum DateType {
    TYPE_DAY("dd"),
    TYPE_DHM("dd HH:mm"),
    TYPE_HM("HH:mm");

    private final String format;

    DateType(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
