/*
 * String keys shared for passing and storing data, plus a few int codes and fixed values. Classes
 * that implement the interface can use them unqualified. Several names share one value, so they
 * read and write the same entry. Changing any string changes the key it addresses.
 */
package com.branoro.basecore.ai.b2b.core.constant;

public interface DataConstants {

	String HOUSE_ID = "houseId";
	String MASTER_ID = "masterId";
	String DEVICE_FAMILY_ID = "familyId";
	String DEVICE_ID = "deviceID";
	String DEVICE_SSID = "deviceSSID";
	String DEVICE_NAME = "deviceName";
	String DEVICE_TYPE = "deviceType";
	String DEVICE_SUB_TYPE = "deviceSubType";
    /**
     * Same value as SN below. Both constants address one entry.
     */
    String DEVICE_SN = "SN";
	/**
	 * Same value as IS_ONLINE, so the two are interchangeable.
	 */
	String DEVICE_ONLINE = "isOnline";
	String DEVICE_ADDED = "isAdded";
	String DEVICE_ACTIVED = "isActivated";
	String DEVICE_INFO = "deviceInfo";
	String DEVICE_BEAN = "deviceBean";
	String OLD_DEVICE_ID = "oldDeviceID";
	String NEW_DEVICE_ID = "newDeviceID";
	String CUR_DEVICE_ID = "curDeviceId";
	String PRE_DEVICE_ID = "preDeviceId";
	String IS_ONLINE = "isOnline";
	String LOGIN_ACOUNT = "login_acount";
	String LOGIN_ACOUNT_MD5PASSWORD = "login_acount_md5_password";
	String LOGIN_ACOUNT_PASSWORD = "login_acount_password";
	String LOGIN_ACOUNT_PASSWORD_32 = "login_aco unt_password_32";
	/**
	 * LAST_SELECTED_HOUSE_ID and CURRENT_HOME_ID share "current_home_id", and the two NAME keys
	 * share "current_home_name". Writing through one of a pair is seen through the other.
	 */
	String LAST_SELECTED_HOUSE_ID ="current_home_id";
	String LAST_SELECTED_HOUSE_NAME ="current_home_name";
	String CURRENT_HOME_ID ="current_home_id";
	String CURRENT_HOME_NAME ="current_home_name";
	String CURRENT_GATEWAY_ID = "current_gateway_id";
	String WEEX_SUB_PATH = "weex_sub_path";
	/**
	 * Unlike most keys here, this one and the toolbar keys below use camelCase values.
	 */
	String WEEX_ENTRY_JS_PATH = "entryJsPath";
	String WEEX_BUNDLE_URL = "weex_bundle_url";
	String CALL_PATH = "callPath";
	String PATH = "path";
	String IS_SHOW_UPDATE_TIP = "is_show_update_tip";
	String WHEEL_PICKER_DATA_LIST = "wheel_picker_data_list";
	String LOGIN_ACCOUNT_LIST = "login_account_list";
    String LAST_LOGIN_ACCOUNT = "last_login_account";
	String WHEEL_PICKER_SELECTED_ITEM = "wheel_picker_selected_item";
	String DATA_BEAN = "data_bean";
	String INDEX = "data_index";
	String IS_DEVICES = "is_devices";
	String BACKGROUNG_COLOR = "background_color";
	String BG_ID = "bg_id";
	String EDIT_TYPE = "edit_type";
	String REQUEST_KEY = "requestKey";
	String FILE_NAME = "file_name";
	String TITLE = "title";
	String TITLE_INFO = "title_info";
	String IS_CARD = "is_card";
	String TYPE = "type";
	String TYPE_CARD = "type_card";
	String SSID = "ssid";
	String PASSWORD = "password";
	String PHONE = "phone";
	String SINGLE_TOP_TO_MAIN = "single_top_to_main";
	String DOMAIN_ID = "domain_id";
	String CONFIG_GW_NEED_UPDATE = "config_gw_need_update";
	String UPDATE_BEAN = "update_bean";
	String UPDATE_DEV_BEAN = "update_device_bean";
	String FAMILY_TYPE = "family_type";
	String LOGIN_TYPE = "login_type";
	String THIRD_NICK_NAME = "third_nickname";
	/**
	 * These two hold model id strings rather than key names.
	 */
	String MODEL_ID_EZ_CAMERA = "camera-ezviz";
	String MODEL_ID_LORRENO_CAMERA = "camera-lorreno";
	String PUSHID = "pushId";
	/**
	 * A fixed type value "1", not a key.
	 */
	String MESSAGE_SYSTEM_TYPE_ID = "1";
	String HAS_CACHE_DATA = "has_cache_data";
	String IS_MY_HOUSE = "is_my_house";
	String CAMERA_DEVICE_ID = "camera_device_id";
	String CAMERA_UUID = "camera_uuid";
	String CAMERA_NAME= "camera_name";
	String STATUS_TYPE = "status_type";
	String ALARM_PUSH = "alarm_push";
	String TOKEN_ID = "token_id";
	String PICKER_TITLE = "picker_title";
	String IS_LOGIN = "is_login";
	String TYPE_ACTION = "type_action";
	String DEVICE_BLUETOOTH_WEIGHT = "device_bluetooth_weight";
	String DEVICE_BLUETOOTH_WEIGHT_NAME = "device_bluetooth_weight_name";
	String SN = "SN";
	/**
	 * "home_id_selected" is a separate entry from both "current_home_id" and HOME_ID's "home_id".
	 */
	String LAST_SELECT_HOME_ID = "home_id_selected";
	String EXPANDVIEW_ENDPOINT = "expandview_endpoint";
	String EXPANDVIEW_TARGETTEMP = "expandview_targettemp";
	String EXPANDVIEW_PLAYTYPE = "expandview_playtype";
	String EXPANDVIEW_PLAYCMD = "expandview_playcmd";
	String EXPANDVIEW_WINDSPEED = "expandview_windspeed";
	String EXPANDVIEW_POSITION = "expandview_position";
	String EXPANDVIEW_ONOFF = "expandview_onoff";
	String EXPANDVIEW_ONLEVEL = "expandview_onlevel";
	String VERSION = "version";
	//push数据
	String WEEX_PUSH_MESSAGE = "push_message";
	String PUSH_RECEIVE_TIME = "push_receive_time";
	String BOSHENG_SENID = "bosheng_senid";
	String BOSHENG_REVID = "bosheng_revid";
	String BOSHENG_ADDRESS = "bosheng_address";
	/**
	 * Int codes 1 to 3, kept apart from the string keys.
	 */
	int BOSHENG_PLAY_TYPE_CONTROL = 1;
	int BOSHENG_PLAY_TYPE_VOLUME = 2;
	int BOSHENG_PLAY_TYPE_MODE = 3;

    String KEY_DATA = "data";

    //是否需要做插件更新弹窗检测
    String WEEX_NEED_CHECK_PLUGIN_UPDATE = "need_check_weex_plugin_ver";
    /**
     * Ends in an underscore, unlike the other keys.
     */
    String KEY_CAMERA_DEV_ID = "camera_dev_id_";


    String HOME_NAME = "home_name";
    String HOME_ID = "home_id";

    String CAPTURE_PHOTO_URL_LIST = "capture_photo_url_list";
    String CAPTURE_PHOTO_URL_ITEM = "capture_photo_url_item";
    String CAPTURE_PHOTO_ITEM_INDEX = "capture_photo_item_index";
    String SELECTED_POSITION = "selected_position";

    String KEY_SCAN_DATA = "scanData";
    String KEY_MESSAGE_ID = "messageID";
    String KEY_WEB_URL = "key_web_url";
    String URL_WEB = "url_web";
    String KEY_WEBVIEW_TITLE = "key_webview_title";
    String COMMON_DOMAIN = "common_domain";
    String KEY_AUTHORIZE = "qrcode_authorize";
    /**
     * Toolbar style keys, grouped together.
     */
    String TOOL_BAR_STYLE = "toolBarStyle";
    String TOOL_BAR_COLOR = "toolBarColor";
    String TOOL_BAR_VISIBLE = "toolBarVisible";
    String TOOL_BAR_TITLE_COLOR = "toolBarTitleColor";
    String TOOL_BAR_RIGHT_TEXT_COLOR = "toolBarTitleRightTextColor";
    String TOOL_BAR_LEFT_IMG = "toolBarLeftImg";
    String TOOL_BAR_RIGHT_IMG = "toolBarRightImg";

    String CARD_BACKGROUND_COLOR = "card_background_color";

    String IS_DOWNDLOAD_AUTO = "is_downdload_auto";


}
