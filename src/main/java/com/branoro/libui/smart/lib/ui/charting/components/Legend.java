package com.branoro.libui.smart.lib.ui.charting.components;

/**
 * 图例
 */
public class Legend extends ComponentBase {
}
