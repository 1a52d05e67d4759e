/*
 * Null or whitespace-only text counts as empty; "  " is empty.
 */
package com.branoro.libui.smart.lib.ui.utils;

/**
 * 通用判断
 */
public class CommonUtils {

    /** null、空串或只有空白时为空 */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }
}
