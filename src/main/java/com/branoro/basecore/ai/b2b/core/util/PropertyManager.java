/*
 * Wraps two SharedPreferences files. NAME holds string settings keyed by the constants below plus
 * a boolean log flag, and ROUTER_INFO_NANE holds an arbitrary string-to-string map. Every access
 * opens its file with MODE_MULTI_PROCESS, and every write uses commit(), which stores
 * synchronously on the calling thread. The key constants are only names; getConfig and setConfig
 * accept any key.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;
import java.util.Set;

public class PropertyManager {
    public static final String NAME = "Property";
    public static final String ROUTER_INFO_NANE = "RouterInfo";
    /** 登陆id */
    public static final String LOGIN_ID = "login_id";
    /** 登陆账户 */
    public static final String LOGIN_ACOUNT = "login_acount";
    /** 登录账号密码 */
    public static final String LOGIN_ACOUNT_PASSWORD ="login_acount_password";
    /** 用户id */
    public static final String USER_ID = "user_id";

    public static final String USER_NAME = "user_name";
    
    public static final String ALREADY_LOGIN = "already_login";

    public static final String AUTO_LOGIN = "auto_login";
    /** token id */
    public static final String TOKEN_ID = "token_id";
    /** city id */
    public static final String USER_CITY_ID = "user_city_id";
    /** 默认城市 */
    public static final String DEFAULT_CITY = "default_city";
    /** 默认城市code */
    public static final String DEFAULT_CITY_CODE = "default_city_code";
    /** 临时头像url */
    public static final String TEMP_HEAD_IMAGE_URL="temp_head_image_url";
    /** 临时个性签名 */
    public static final String TEMP_PERSONAL_SIGNATURE="temp_personal_signature";
    /** 账户类型 */
    public static final String ACCOUNT_TYPE = "account_type";
    /** 记录最近添加的设备 */
    public static final String RECORD_DEVICE = "record_device";
    /** 记录最近添加的设备数量 */
    public static final String RECORD_DEVICE_COUNT = "record_device_count";
    
    public static final String LAST_SELECT_HOME_ID = "home_id_selected";
    /** 欢迎语 */
    public static final String DEFAULT_MESSAGE = "default_message";
    /** 打印模式 */
    public static final String LOG_ENABLE = "log_enable";


    /** 第一次进入引导页 */
    public static final String FIST_INTO_GUIDE = "fist_into_guide";
    /** 第一次注册登陆成功 */
    public static final String FIRST_REGIST_LOGIN = "first_regist_login";
    /** 不再提示添加设备引导页*/
    public static final String DONOT_SHOW_ADD_MEMEBER= "donot_show_add_memeber";
    public static final String DONOT_SHOW_UPDATE_INFO= "donot_show_update_info";
    public static final String DONOT_SHOW_AUTO_UDP= "donot_show_AUTO_UDP";
    /**
     * A missing key returns an empty string, so an unset key cannot be told apart from one stored
     * as "". LOG_ENABLE is stored as a boolean by setLogEnable, so reading it here throws
     * ClassCastException.
     */
    public static String getConfig(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NAME,
                Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Each call commits one key on its own; several settings written in a row cost one synchronous
     * write each.
     */
    public static void setConfig(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NAME,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns false when the flag has never been set.
     */
    public static boolean getLogEnable(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NAME,
                Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean(LOG_ENABLE, false);
    }

    
    public static void setLogEnable(Context context, boolean logEnable) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NAME,
                Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOG_ENABLE, logEnable);
        editor.commit();
    }

    /**
     * Writes every entry of map in a single commit, overwriting equal keys. Keys already stored
     * but absent from map are kept, and a null value removes its key. Returns commit's success, or
     * false for a null map.
     */
    public static boolean setRouterInfo(Context context, Map<String, String> map) {
        if (map == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(ROUTER_INFO_NANE,
                            Context.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        Set<String> set = map.keySet();
        for (String key : set) {
            editor.putString(key, map.get(key));
        }
               
        return editor.commit();
    }

    /**
     * Copies every stored router entry into the caller's map, overwriting matching keys. The
     * return value is false in every case, so results come back only through map. The String cast
     * holds for entries written by setRouterInfo.
     */
    public static boolean getRouterInfo(Context context, Map<String, String> map) {
        if (map == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(ROUTER_INFO_NANE,
                        Context.MODE_MULTI_PROCESS);
        Map<String, ?> tMap = sharedPreferences.getAll();
        Set<String> set = tMap.keySet();
        for (String key : set) {
            map.put(key, (String) tMap.get(key));
        }
        return false;
    }
}
