/*
 * Hides the soft keyboard of whichever view has focus; context must be an Activity because it is
 * cast to one, and nothing happens when no view is focused.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

	/**
	 * 隐藏键盘
	 */
	public static void dismissKeyBoard(Context context){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(((Activity) context).getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),  
			InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	}
	
}
