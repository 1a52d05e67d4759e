/*
 * Groups string constants used in talking to the gateway service: url holds request path fragments
 * and a few full addresses, and key holds parameter names and fixed values. All members are
 * compile-time constants, so classes that use them inline the values at build time, and a change
 * here needs those classes rebuilt. Some path constants share the same string, so code that
 * switches on these values can't use both names as case labels.
 */
package com.branoro.msmartsdk.b2blibs.gateway;

public final class GatewayConstant {

    /** 网关 */
    public final static class url {
        /**
         * Kept separate from the path fragments below; nothing in this class joins them, so
         * callers decide how VERSION and a path are combined.
         */
        public final static String VERSION="v2/b2bgateway";

        /**
         * 网关公共服务
         */
        public final static String GET_SHARE_USER_LIST = "share/user/list";// 家庭用户名列表，获取分享用户列表get
        public final static String URL_GATEWAY_TRANSPORT = "transport";
        public final static String GET_HOME_LIST = "house/list";// 获取房间列表get
        public final static String URL_GET_DOMAIN_LIST = "sl/home/domain/list";// 获取区域列表get
        public final static String TO_ADD_AREA = "domain/create";//添加区域set
        public final static String GET_HOME_DEVICE_LIST = "gateway/appliance/list";// 获取设备列表
        public final static String TO_DEL_AREA = "domain/delete";// 删除区域
        public final static String TO_MODIFY_HOUSE_NAME = "house/modify";//修改房间名字
        public final static String TO_REVISE_DEVICE_NAME = "appliance/modify";//修改设备名字
        public final static String GET_FAMILY_USER_LIST="user/list";//家庭表
        public final static String GET_AREA_DEVICE_LIST="domain/get_device";//获取区域设备列表
        public final static String AREA_ADD_DEVICE="domain/add_device";//添加区域设备
        public final static String DELETE_AREA_DEVICE="domain/delete_device";//删除区域设备
        public final static String MODIFY_AREA_DEVICE="domain/set";//修改区域设备
        public final static String SYNC_APP_USER_CONFIRM_RETURN="sync/app/user/confirm/return";
        public final static String DELETE_SCENE="scene/del";//删除场景
        public static final String GET_SCENE_LIST = "scene/list";// 获取场景列表get
        public final static String TO_DELETE_WG = "gateway/delete";   //取消绑定网关
        public final static String RELEASE_ALARM="alarm/release";//解除报警

        public final static String TO_DELETE_HOME = "house/del";  //删除房间
        public final static String TO_SHARE_FAMILY="share/request";//申请家庭分享，邀请成员
        public final static String TO_SHARE_RESPONSE = "share/response";//被加入到分享的家庭同意或拒绝get
        public final static String TO_EXIT_OTHER_FAMILY = "share/user/quit";//退出别人的家庭
        public final static String TO_DELETE_SHARE_USER_LIST = "share/user/delete";//删除共享列表
        /**
         * Same string as TO_EXIT_OTHER_FAMILY, so the two can't be told apart by value.
         */
        public final static String TO_DELETE_SHARE_USER = "share/user/quit";// 删除分享的用户
        public final static String TO_GET_GATEWAY_INFO = "gateway/info";//获取网关信息get

        /**
         * Same string as TO_DELETE_SHARE_USER_LIST.
         */
        public final static String TO_DEL_FAMILY_USER="share/user/delete";//删除家庭成员

        //网关布防开关
        public final static String TO_GATEWAY_SWITCH="defence/switch";

        public final static String TO_REVISE_GATEWAYNAME="subdevice/update";//修改网关子设备名字

        public final static String TO_DEL_GATEWAYNAME="subdevice/del";//删除网关子设备

        /**
         * Begins with a slash, as do TOPIC_EXE_SCENE, GET_GATEWAY_CHILD_STATUS and
         * GET_GATEWAY_STATUS, while the other fragments here do not; code that joins them to a
         * base must allow for both forms.
         */
        public final static String TO_GATEWAY_CHILD_CONTROL="/subdevice/control";//网关子设备的控制

        public final static String GET_GATEWAY_CHILD_LIST="subdevice/list";//获取网关子设备列表
        /**
         * Same string as TO_GET_GATEWAY_INFO.
         */
        public final static String GET_GATEWAY_BY_HOMEID="gateway/info";//获取网关列表

        public final static String TOPIC_EXE_SCENE = "/scene/exe";//执行场景

        public final static String TO_MODIFY_GATEWAY_NAME="gateway/modify";//修改网关名字接口

        public final static String GET_GATEWAY_CHILD_STATUS="/subdevice/get_status";//子设备状态查询

        public final static String GET_GATEWAY_STATUS = "/gateway/get_status";//网关状态查询

        public final static String THIRD_PLUGIN_UPDATE_CHECK="app/all/update/check";//升级

        public static final String GET_ACCESS_TOKEN = "third/ys/token/getAccessToken";//获取access_token
        public static final String OPEN_YS_SERVICE = "third/ys/user/server/openYSService";//开通萤石摄像头接口
        public static final String GET_VERIFY_CODE = "third/ys/msg/server/openYSService/smsCode";//获取验证码

        public static final String SYNC_APP_USER_SESSION_UPDATE="sync/app/user/session/update";//更新当前登录信息到服务端
        public static final String SYNC_APP_USER_SESSION_GET="sync/app/user/session/get";//从当前会话获取用户信息
        public static final String SYNC_APP_USER_ID_GET="sync/app/user/id/get";//获取用户ID

        public static final String URL_BBS_PUBLIC = "http://bbs.example"; // 线上
        public static final String URL_BBS_TEST = "http://forum-test.example"; // 测试
        /**
         * Built by compile-time concatenation onto URL_BBS_PUBLIC; neither derived address uses
         * the test base.
         */
        public final static String URL_ZHIYIN = URL_BBS_PUBLIC + "/msmart.php?mod=zhiyin"; // 首页
        /**
         * Ends with an empty cate= value, so a caller appends a category to get one list's
         * address.
         */
        public final static String URL_ZHIYIN_LIST = URL_BBS_PUBLIC + "/msmart.php?mod=zhiyin&cate=";// 每个列表
    }

    /**
     * Names are matched as exact strings, so casing such as sceneID, msgId and domain_id must be
     * kept as written.
     */
    public final static class key {
        public static final String KEY_DATA = "data";
        public static final String KEY_OTHER_ID = "otherid";
        /**
         * The value is houseid, even though the constant is named for a family.
         */
        public static final String KEY_FAMILY_ID = "houseid";//家庭标记
        public static final String KEY_NICK_NAME = "nickname";

        public final static String KEY_STATUS = "status";//报警状态

        public static final String KEY_SESSION_ID = "sessionid";
        public static final String KEY_ACCESS_TOKEN = "accesstoken";
        public static final String KEY_NODE_ID = "nodeid";
        public static final String KEY_DOMAIN_ID = "domain_id";
        public static final String KEY_SCENE_ID = "sceneID";
        public static final String KEY_SCENE_TYPE = "stype";

        /**
         * Plain int codes 1 to 3, unlike the string values in the rest of this class.
         */
        public final static int SCENE_TYPE_AUTOMATIC = 1;
        public final static int SCENE_TYPE_NORMAL = 2;
        public final static int SCENE_TYPE_TIMER = 3;

        public final static String KEY_SWITCH = "switch";
        /**
         * Lower-case on and off; comparisons against these strings are case-sensitive.
         */
        public final static String GATEWAY_DEFENCE_ENABELD = "on";
        public final static String GATEWAY_DEFENCE_DISABLED = "off";

        public final static String KEY_DEFENCE_ID  = "defenceid";

        public static final String KEY_APPLIANCE_ID="applianceid";
        public static final String KEY_MAC_ID="macid";
        public static final String KEY_USER_ID="userid";

        public static final String KEY_MODEL_ID="modelid";

        public static final String KEY_TOPIC="topic";

        public static final String KEY_MESSAGE_ID = "msgId";
        public final static String KEY_SYNC_ID="syncid";

    }
}
