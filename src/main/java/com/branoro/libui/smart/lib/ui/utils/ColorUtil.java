/*
 * Blends two ARGB colors by interpolating each of the four channels on its own, after clamping the
 * fraction to 0..1.
 */
package com.branoro.libui.smart.lib.ui.utils;

import android.graphics.Color;

/**
 *Description : 处理颜色变化的类
 */
public class ColorUtil {

	/**
	 * 根据fraction值来计算当前的颜色。
	 * 
	 * @param startColor 起始颜色
	 * @param endColor 结束颜色
	 * @param fraction 变化比例，限制在0到1之间
	 * @return 计算出的颜色
	 */
	public static int computeGradientColor(int startColor, int endColor, float fraction) {
		float f = fraction < 0? 0:fraction;
		f = f > 1? 1:f;
		int startA = Color.alpha(startColor);
		int startR = Color.red(startColor);
		int startG = Color.green(startColor);
		int startB = Color.blue(startColor);
		int endA = Color.alpha(endColor);
		int endR = Color.red(endColor);
		int endG = Color.green(endColor);
		int endB = Color.blue(endColor);
		// Each channel rounds start + (end - start) * f; from 0xFF000000 to 0xFFFFFFFF at 0.5, red
		// is 0 + 255 * 0.5 = 127.5, rounded to 128, giving 0xFF808080.
		return Color.argb(Math.round(startA + (endA - startA) * f), Math.round(startR + (endR - startR) * f),
				Math.round(startG + (endG - startG) * f), Math.round(startB + (endB - startB) * f));
	}
}
