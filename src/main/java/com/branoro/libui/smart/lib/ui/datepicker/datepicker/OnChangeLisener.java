/*
 * Receives the full selected date each time any picker column changes.
 */
package com.branoro.libui.smart.lib.ui.datepicker.datepicker;

import java.util.Date;

/**
 * 日期选择变化回调
 */
public interface OnChangeLisener {
    void onChanged(Date date);
}
