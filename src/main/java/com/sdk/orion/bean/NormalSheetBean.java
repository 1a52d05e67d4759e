package com.sdk.orion.bean;

/**
 * One day in the week picker: its character and whether it is chosen.
 */
public class NormalSheetBean {

    public String week;
    public boolean select;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
