/*
 * Shared int type codes and string keys used across screens. The int codes form separate groups
 * whose values overlap, so a code means something only within its own group.
 */
package com.branoro.basecore.ai.b2b.core.constant;

/**
 * 普通常量，该文件通常页面通用的常量
 */
public class Constants {
    /**
     * Home type codes: 1 and 2.
     */
    public static final int TYPE_MY_HOME = 1;
    public static final int TYPE_OTHER_HOME = 2;

    public static final int PHONE_NUMBER_LENGTH = 11;

    /**
     * Notify-type codes 1 to 3. TYPE_POPUP_HOME below also uses 3, so do not compare these with
     * the popup codes.
     */
    public static final int TYPE_NOTIFY_REMOVECHANGE= 1;//场景、联动编辑页面 add、remove事件
    public static final int TYPE_NOTIFY_ITEMCHANGE= 2;//修改状态 通知整个环境、conditionDevice、actionDevice
    public static final int TYPE_NOTIFY_DATACHANGE = 3;//数据变化通知

    public static final int TYPE_POPUP_HOME = 3;//从首页底部弹起添加弹窗
    public static final int TYPE_POPUP_ADD = 4;//从场景、联动弹窗个性化选项

    public static final String CURRENT_LANGUAGE = "CURRENT_LANGUAGE";

    public static final String LOCATION_CITY_INFO = "LOCATION_CITY_INFO";
    public static final String LOCATION_CITY_ID = "LOCATION_CITY_ID";

    public static final String GATEWAY2_ENCRYPT_KEY ="GATEWAY2_ENCRYPT_KEY";

    public static final String GATEWAY2_INSTALL_MODE_STATUS ="GATEWAY2_INSTALL_MODE_STATUS";
    public static final String KEY_SHOW_GUIDE = "KEY_SHOW_GUIDE";
    /**
     * The stored key is the value "SP_KEY_PRIVACY_STATUS", not the constant's name. Renaming the
     * constant is harmless, but changing the string changes the key.
     */
    public static final String KEY_PRIVACY_STATUS = "SP_KEY_PRIVACY_STATUS";

    public static final String LAST_LOGIN_USER_ID  = "last_login_user_id";
}
