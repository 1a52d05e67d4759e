/*
 * Holds the server host, port and API version plus request paths for devices, gateways, homes,
 * scenes, setup, messages and weather; most are relative paths with no host, and a few are full
 * URLs for pages and forums. Most values are compile-time constants, but WEATHER_URL is computed
 * once when the class initialises, by comparing HOST with another host name through
 * TextUtils.equals. Because HOST is "app.homecloud.example" and not the compared name, the
 * condition is false and the second, numeric-address URL is chosen.
 */
package com.branoro.basecore.ai.b2b.core.constant;

import android.text.TextUtils;

public class UrlConstants {


    /**
     * HOST is the only input to the WEATHER_URL choice; setting it to the host compared there
     * switches the weather base to the first URL.
     */
    public static final String HOST = "app.homecloud.example";

    /**
     * 443 is the standard HTTPS port.
     */
    public static final int PORT = 443;


    /**
     * A two-segment path, v2 then b2bgateway; no constant in this class joins it to the request
     * paths below.
     */
    public static final String VERSION = "v2/b2bgateway";

    //条件列表
    public static final String GET_ALL_DEVICES = "device/list";
    /**
     * ALI_PUSH_REGISTER below holds this same path, so both constants name one endpoint.
     */
    public static final String PUSH_REGISTER = "sl/app/push/register/user";
    /**
     * A full URL with scheme and host, unlike the relative request paths around it.
     */
    public static final String VIRTUAL_EXPERIENCE_URL = "http://experience.homeportal.example";
    public static final String ALI_PUSH_REGISTER = "sl/app/push/register/user";

    public static final String GET_EZ_CAMERA_INFO = "sl/home/device/third/ys/device/get";

    /**
     * Begins with a slash, as do UPDATE_EZ_CAMERA_NAME and GET_EZ_CAMERA_VERIFY_CODE, while the
     * other camera paths here do not.
     */
    public static final String DELETE_EZ_CAMERA = "/sl/home/device/del";

    public static final String UPDATE_EZ_CAMERA_NAME = "/sl/home/device/update";

    public static final String URL_GET_DOMAIN_LIST = "domain/list";

    public static final String GET_SCENE_LIST = "scene/list";

    public static final String RECOMMEND_SCENE_LIST = "scene/recommended";
    //设备列表
    public static final String GET_HOME_DEVICE_LIST = "gateway/appliance/list";
    public static final String GET_HOME_LIST = "house/list";

    public static final String HOUSE_STATUS = "house/status";

    public static final String DOMAIN_STATUS = "domain/status";

    //获取mqtt 网关状态
    public static final String DEVICE_MUTITRANSPORT = "device/mutitransport";

    public static final String DEVICE_STATUS_GET = "device/status/get";
    public static final String OPEN_YS_SERVICE = "sl/home/device/third/ys/register";

    public static final String GET_ACCESS_TOKEN = "sl/home/device/third/ys/token/getAccessToken";

    public static final String GET_VERIFY_CODE = "sl/home/device/third/ys/msg/server/openYSService/smsCode";



    public static final String GET_EZ_CAMERA_VERIFY_CODE = "/sl/home/device/get/info";

    public static final String GET_EZ_CAMERA_SHIELD_STATUS = "sl/home/device/third/ys/camera/cover/get";
    public static final String SET_EZ_CAMERA_SHIELD_STATUS = "sl/home/device/third/ys/camera/cover/set";
    public static final String ADD_EZ_CAMERA = "sl/home/device/third/ys/device/add";


    //通过wan口查找DeviceId
    public static final String GET_SELF_RD_DEVICEID_BY_WAN = "sl/home/device/get/gateway/code/by/randcode";
    public static final String GET_DEVICEID_BY_WAN = "appliance/rand/getid";
    //通过绑定信息获取家庭信息
    public static final String GET_GATEWAY_BY_HOMEID = "gateway/info";
    //设备快速操作
    public static final String DEVICE_STATUS_CONTROL = "device/control";

    public static final String GET_DEVICE_DETAIL = "device/get";
    public static final String GET_UPDATE_CHECK = "app/main/update/check";
    //插件版本检测
    public static final String DEV_PLUGIN_UPDATE_CHECK = "app/update/check";

    /**
     * Update checks use three separate paths: app/main/update/check, app/update/check for a
     * plugin, and app/all/update/check here.
     */
    public static final String all_plugin_update_check = "app/all/update/check";


    // 获取家庭成员
    public static final String GET_FAMILY_USER_LIST = "house/user/list";
    // 获取分享用户成员
    public static final String GET_SHARE_USER_LIST = "share/user/list";

    public static final String TO_DELETE_HOME = "house/del";
    // 分享给其他人
    public static final String TO_SHARE_FAMILY = "house/share/invite";

    public static final String DELETE_DEVICE_BY_ID = "device/del";

    public static final String TO_DELETE_WG = "gateway/delete";

    // 新增家庭
    public final static String TO_CREATE_FAMILY = "house/add";
    // 分享家庭回复
    public final static String TO_SHARE_RESPONSE = "house/share/reply";

    /**
     * Same path, gateway/delete, as TO_DELETE_WG, so unbinding and deleting a gateway name one
     * endpoint.
     */
    public final static String UNBIND_GATEWAY = "gateway/delete";
    public final static String MODIFY_DEVICE = "device/modify";
    //SYN WIFI STATUS
    public static final String SYNC_GATEWAY_STATUS = "appliance/sync/status";
    //SYN WIFI DEVICE
    public final static String SYNC_GATEWAY_DATE = "appliance/sync";

    //getGatewayStatus
    public final static String GET_GATEWAY_STATUS = "/gateway/get_status";

    /**
     * Holds the same path as GET_SUBDEVICE_STATUS further down.
     */
    public final static String GET_GATEWAY_CHILD_STATUS = "/subdevice/get_status";
    public final static String GET_GATEWAY_ALL_CHILD_STATUS = "/subdevice/get_all_status";
    public final static String TO_GATEWAY_CHILD_CONTROL = "/subdevice/control";

    public final static String MULTICONTROL = "/subdevice/multicontrol";


    public final static String TO_OTA_UPDATE_START = "/ota/update/start";
    public final static String GET_OTA_UPDATE_CHECK = "ota/update/check";
    //获得网关下属子设备列表
    public final static String GET_GATEWAY_CHILD_LIST = "subdevice/list";
    //读取设备上线情况
    public final static String GET_SUBDEVICE_STATUS = "/subdevice/get_status";
    //修改设备名称
    public static final String TO_REVISE_DEVICE_NAME = "appliance/modify";

    /**
     * 区域相关
     */
    //获取区域设备列表
    public final static String GET_AREA_DEVICE_LIST = "domain/get_device";
    //添加区域设备
    public static final String AREA_ADD_DEVICE = "domain/add_device";
    //删除区域设备
    public static final String DELETE_AREA_DEVICE = "domain/delete_device";
    //修改区域设备
    public static final String MODIFY_AREA_DEVICE = "domain/set";
    //添加区域
    public static final String TO_ADD_AREA = "domain/create";
    //删除区域
    public static final String TO_DEL_AREA = "domain/delete";
    //删除子设备
    public final static String TO_DEL_GATEWAYNAME = "subdevice/del";
    public final static String TO_GATEWAY_SWITCH = "defence/switch";


    public static final String DOORLOCK_BLE_BIND_STATUS = "subdevice/lock/bluetooth/bindstatus";


    // 子设备拓展修改
    public final static String TO_REVISE_GATEWAYNAME = "subdevice/update";

    //设备列表排序相关
    public static final String GET_REORDER_DEVICES = "user/pref/device/query";
    /**
     * Device, room and scene ordering each use a pair of paths, user/pref/<kind>/query and
     * user/pref/<kind>/reorder.
     */
    public static final String UPDATE_DEVICES_REORDER = "user/pref/device/reorder";
    //空间/区域 排序
    public static final String GET_REORDER_DOMAINS = "user/pref/room/query";
    public static final String UPDATE_DOMAIN_REORDER = "user/pref/room/reorder";
    //场景 排序
    public static final String GET_REORDER_SCENES = "user/pref/scene/query";
    public static final String UPDATE_SCENE_REORDER = "user/pref/scene/reorder";
    //删除场景

    public static final String DELETE_SCENE = "scene/del";
    //启用/停用场景
    public static final String ENABLE_SCENE = "scene/enable";
    // 获取消息推送的告警信息列表
    public static final String GET_PUSH_ALARM_INFO = "alarm/get";
    // 解除告警短信推送
    public static final String RELEASE_ALARM = "alarm/release";

    //工程商登录
    public static final String TO_ENG_LOGIN = "setup/login";
    //获取工程商token
    public static final String GET_ENG_TOKEN = "setup/gettoken";
    //获取迁移token
    public static final String GET_ENG_TRANSFER = "setup/migrate/req";

    //尝试提交迁移
    public static final String TO_ENG_TRANSFER = "setup/migrate/submit";
    //直接提交
    public static final String SETUP_SUBMIT = "setup/submit";

    public static final String SETUP_PROJECT_LIST = "setup/project/list";

    /**
     * Full page URLs with host, unlike the request paths; both pages share one host.
     */
    public static final String USER_AGREEMENT_URL = "http://push.homeportal.example/userAgreement.htm";
    public static final String LAW_POLICY_URL = "http://push.homeportal.example/lawPolicy.htm";

    public final static String TO_JOIN_HOUSE_RESPONSE = "house/join/reply";


    public static final String TO_DEL_FAMILY_USER = "share/user/delete";

    public static final String TO_EXIT_OTHER_FAMILY = "share/user/quit";

    public static final String TO_DELETE_SHARE_USER = "house/share/quit";

    public static final String TO_DELETE_SHARE_USER_LIST = "house/share/revoke";

    public static final String TO_MODIFY_GATEWAY_NAME = "gateway/modify";

    public final static String TO_MODIFY_HOUSE_NAME = "house/modify";

    //网关调试
    public static final String TO_GET_GATEWAY_INFO = "gateway/info";


    //***********************起此开始为服务支持部分**************************

    public static final String URL_SERVER_BASE = "http://bbs.homeforum.example";

    /**
     * Same address as URL_SERVER_BASE, and the base that URL_ZHIYIN and URL_ZHIYIN_LIST are built
     * on.
     */
    public static final String URL_BBS_PUBLIC = "http://bbs.homeforum.example";

    /**
     * A separate forum host; nothing in this class builds on it.
     */
    public static final String URL_BBS_TEST = "http://forum.homeforum.example";

    /**
     * 获取天气基础地址
     */
    public static final String WEATHER_URL = TextUtils.equals(HOST, "iot4.homecloud.example") ? "http://weather.homecloud.example" : "http://203.0.113.10:28067";

    public final static String URL_GATEWAY_TRANSPORT = "transport";

    /**
     * The text scene/exe appears twice: as this request path and, with a leading slash, as
     * TOPIC_EXE_SCENE.
     */
    public static final String URL_EXECUTE_SCENE = "scene/exe";

    public static final String TOPIC_EXE_SCENE = "/scene/exe";

    /**
     * 获取城市基本信息方法名
     */
    public static final String WEATHER_METHOD_OF_CITY_INFO = "info/cityInfo";

    /**
     * 获取全部城市方法名
     */
    public static final String WEATHER_METHOD_OF_ALL_CITY = "info/allCity";

    /**
     * 获取实时天气的方法名
     */
    public static final String WEATHER_METHOD_OF_OBSERVE = "query/observe";


    /**
     * 获取生活指数的方法名
     */
    public static final String WEATHER_METHOD_OF_LIFE_INDEX = "query/lifeIndex";

    /**
     * 获取7天预报的方法名
     */
    public static final String WEATHER_METHOD_OF_FORECAST = "query/forecast7d";

    /**
     * 获取每日天气的方法名
     */
    public static final String WEATHER_METHOD_OF_DAILY = "query/dailyWeather";

    /**
     * 获取预警信息的方法名
     */
    public static final String WEATHER_METHOD_OF_ALARM = "query/alarm";


    //消息部分

    public static final String MESSAGE_DELETE = "message/deleteMessage";
    /**
     * The four message paths all sit under message/, covering delete, checking for new messages,
     * marking as read and listing.
     */
    public static final String MESSAGE_HAS_NEW = "message/hasNew";
    public static final String MESSAGE_MARK_READ = "message/updateRead";
    public static final String MESSAGE_GET_LIST = "message/list";

    //***********************起此上为服务支持部分**************************
//**********************知音部分*****************************
    //知音外链
    public static final String URL_ZHIYIN = UrlConstants.URL_BBS_PUBLIC + "/msmart.php?mod=zhiyin";
    /**
     * Ends with an empty cate= parameter, so a category value appended to it completes the query;
     * appending "3" gives a URL ending in &cate=3. Since both parts are constants, the whole
     * string is a compile-time constant.
     */
    public static final String URL_ZHIYIN_LIST = UrlConstants.URL_BBS_PUBLIC + "/msmart.php?mod=zhiyin&cate=";
//**********************知音部分*****************************

    public static final String CONFIRM_PAD_LOGIN = "sync/app/user/confirm";

}
