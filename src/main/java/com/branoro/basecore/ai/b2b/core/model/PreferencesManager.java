/*
 * Stores simple typed settings in a private SharedPreferences file through a shared instance.
 * getParam and setParam pick the typed SharedPreferences call from the runtime class of the value
 * passed in, and the supported types are String, Integer, Boolean, Float and Long. Router
 * information is kept apart in a second file and read and written through static methods that take
 * a Context each time. Writes to the main file use apply, which returns before the disk write is
 * done; setRouterInfo uses commit, which writes first and reports whether it worked.
 */
package com.branoro.basecore.ai.b2b.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Preference管理类，包括存储对象的 getter 和 setter.
 * 使用单例 模式
 */
public class PreferencesManager {
    /**
     * 容器文件名
     */
    public static final String PREF_FILE_NAME = "android_smartliving_pref_file";
    /**
     * Name of the separate preferences file that holds router key/value strings.
     */
    public static final String ROUTER_INFO_NANE = "RouterInfo";
    public final SharedPreferences mPref;
    public static PreferencesManager INSTANCE;


    public PreferencesManager(Context context) {
        // MODE_PRIVATE limits the file to this application; only the SharedPreferences handle is
        // kept, not the context.
        mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }


    /**
     * 获取 PreferencesManager 实例
     *
     * @param context 上下文环境
     * @return PreferencesManager
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        // The first caller's context creates the instance; any context passed on later calls is
        // ignored.
        if (INSTANCE == null) {
            INSTANCE = new PreferencesManager(context);
        }
        return INSTANCE;
    }

    public void clear() {
        mPref.edit().clear().apply();
    }


    /**
     * 获得参数值
     */
    public Object getParam(String key, Object defaultLang) {

        // The default both chooses the type to read and supplies the fallback, so a null default
        // returns null without reading.
        if (null == defaultLang) {
            return null;
        }

        try {
            // The simple class name picks the getter, e.g. getParam("k", 0) autoboxes to Integer
            // and calls getInt; a Double or any other type falls through and returns null.
            String strClassName = defaultLang.getClass().getSimpleName();
            if ("String".equals(strClassName)) {
                // The stored value must have the same type as the default, because
                // SharedPreferences throws ClassCastException on a mismatch, and only
                // NullPointerException is caught here.
                return mPref.getString(key, (String) defaultLang);
            } else if ("Integer".equals(strClassName)) {
                return mPref.getInt(key, (Integer) defaultLang);
            } else if ("Boolean".equals(strClassName)) {
                return mPref.getBoolean(key, (Boolean) defaultLang);
            } else if ("Float".equals(strClassName)) {
                return mPref.getFloat(key, (Float) defaultLang);
            } else if ("Long".equals(strClassName)) {
                return mPref.getLong(key, (Long) defaultLang);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 设置参数值
     */

    public void setParam(String key, Object object) {

        // A null value throws here; an unsupported type puts nothing, yet apply is still called on
        // the empty editor.
        String type = object.getClass().getSimpleName();
        SharedPreferences.Editor editor = mPref.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        editor.apply();
    }

    public static Map<String, String> getRouterInfo(Context context) {
        // MODE_MULTI_PROCESS makes SharedPreferences reload the file on access so values written
        // by other processes are seen.
        SharedPreferences preferences = context.getSharedPreferences(ROUTER_INFO_NANE, Context.MODE_MULTI_PROCESS);
        Map<String, String> map = new HashMap<>();
        Map<String, ?> mmaps = preferences.getAll();
        for (Object o : mmaps.keySet()) {
            String key = (String) o;
            // Assumes every stored value is a String, which holds while setRouterInfo's putString
            // is the only writer to this file.
            String value = (String) mmaps.get(key);
            map.put(key, value);
        }
        return map;
    }

    public static boolean setRouterInfo(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ROUTER_INFO_NANE, Context.MODE_MULTI_PROCESS).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

}
