/*
 * Declares an empty public class with no fields or methods.
 */
package com.branoro.libui.smart.lib.ui.weex.components;

public class MSmartWXSwitchDomObject {}
