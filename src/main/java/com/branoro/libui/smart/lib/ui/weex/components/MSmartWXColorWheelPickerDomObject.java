/*
 * Declares an empty class with no fields or methods.
 */
package com.branoro.libui.smart.lib.ui.weex.components;

public class MSmartWXColorWheelPickerDomObject {
}
