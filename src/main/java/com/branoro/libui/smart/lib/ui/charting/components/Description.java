/*
 * Holds the description text, defaulting to "Description Label", plus the enabled and text
 * settings inherited from ComponentBase.
 */
package com.branoro.libui.smart.lib.ui.charting.components;

/**
 * 图表右下角的描述文字
 */
public class Description extends ComponentBase {

    private String text = "Description Label";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
