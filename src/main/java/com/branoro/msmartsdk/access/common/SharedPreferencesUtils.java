/*
 * Reads and writes single values in the one private preferences file named by PREFS_NAME, choosing
 * the typed accessor from the runtime class of the value passed in.
 */
package com.branoro.msmartsdk.access.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesUtils {
	public static final String PREFS_NAME = "slk_shared_data";

	// 获得
	public static Object getParam(Context context, String key, Object defaultObject) {

		// An empty key, a null default, or a type other than String, Integer, Boolean, Float or
		// Long returns defaultObject without reading.
		Object result = defaultObject;

		if (!TextUtils.isEmpty(key)) {
			// 得到SharedPreferences对象
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// The default's type must match how the key was stored, or the preferences getter
			// throws ClassCastException.
			if (defaultObject instanceof String) {
				result = settings.getString(key, (String) defaultObject);
			} else if (defaultObject instanceof Integer) {
				result = settings.getInt(key, (Integer) defaultObject);
			} else if (defaultObject instanceof Boolean) {
				result = settings.getBoolean(key, (Boolean) defaultObject);
			} else if (defaultObject instanceof Float) {
				result = settings.getFloat(key, (Float) defaultObject);
			} else if (defaultObject instanceof Long) {
				result = settings.getLong(key, (Long) defaultObject);
			}
		}

		return result;
	}

	// 设置
	public static void setParam(Context context, String key, Object object) {

		if (!TextUtils.isEmpty(key)) {
			// 得到SharedPreferences对象
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			// A value of an unsupported type, or null, is not written, yet apply still commits the
			// empty edit; apply saves asynchronously.
			if (object instanceof String) {
				editor.putString(key, (String) object);
			} else if (object instanceof Integer) {
				editor.putInt(key, (Integer) object);
			} else if (object instanceof Boolean) {
				editor.putBoolean(key, (Boolean) object);
			} else if (object instanceof Float) {
				editor.putFloat(key, (Float) object);
			} else if (object instanceof Long) {
				editor.putLong(key, (Long) object);
			}
			editor.apply();
		}
	}

}
