/*
 * Declares an empty public class that has no fields and no methods.
 */
package com.branoro.libui.smart.lib.ui.weex.components;

public class MSmartWXChartBarDomObject {
}
