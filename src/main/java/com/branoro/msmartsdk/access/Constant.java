/*
 * Shared constant values for the access layer: client and SMS verification types, device and
 * family roles, network configuration modes, language tags and bundled asset paths. Callers
 * compare against these numbers or send them; the interface holds no behaviour.
 */
package com.branoro.msmartsdk.access;

public interface Constant {

    public static final byte ACCEPT_REQUEST_CONFIRM = 1;

    /** 未知分组 */
    public static final byte DEVICE_BIND_STATE_NONIE = 0;
    /** 已绑定当前用户 */
    public static final byte DEVICE_BIND_STATE_USER = 0;
    /** 已绑定当前用户家庭 */
    public static final byte DEVICE_BIND_STATE_FAMILY = 0;



    public static final byte CLIENT_TYPE_ANDROID = 1;
    public static final byte CLIENT_TYPE_ANDROID_PAD = 4;


    public static final byte SMS_VERIFY_TYPE_REGISTER = 1; // 用户注册
    public static final byte SMS_VERIFY_TYPE_RESET_PWD = 2; // 修改密码
    public static final byte SMS_VERIFY_TYPE_BIND_MOBILE = 3; // 绑定手机

    public static final byte BUSINESS_TYPE_USER = 1; // 用户业务
    public static final byte BUSINESS_TYPE_FAMILY = 1;// 家庭业务

    public static final byte PICTURE_ENCODE_TYPE_DEFAULT = 1;
    /** 图片上传/下载base64编码 */
    public static final byte PICTURE_ENCODE_TYPE_BASE64 = 1;
    /** 图片上传接口可上传的最大图片大小 */
    public static final int IMAGE_MAX_SIZE = 200 * 1024;

    public static final byte FAMILY_IS_DEFAULT = 1;

    public static final byte USER_SEX_MAN = 1;
    public static final byte USER_SEX_WOMAN = 2;


    //设备在线
    public static final  byte DEVICE_STATE_ONLINE=1;

    /*
     * 1. 设备激活   2.设备在局域网在线 ； 3 设备在线   0 不在线
     * */
    public static final byte DEVICE_STATE_ACTIVATED = 1;

    // 同意升级
    public static final byte UPDATE_CONFIRM_ALLOWED = 1;

    // 不同意升级
    public static final byte UPDATE_CONFIRM_DISALLOWED = 1;


    /**
     * These two values sit in the 62xx range, apart from the 61xx configuration modes and the 6104
     * invalid-QR code below.
     */
    public static final int CONFIG_BY_WALN=6200;
    public static final int CONFIG_BY_RETICLE=6201;

    // 配置方式
    public static final int CONFIGURE_BY_AP = 6101; // AP配置模式（普通配网）
    public static final int CONFIGURE_BY_MSC = 6102; // 扫码配网
    public static final int CONFIGURE_BY_ONE_AP = 6116; // AP快连（傻瓜配网）
    public static final int CONFIGURE_BY_ONE_MSC = 6117; // 快连扫码

    // 二维码不合法
    public static final int QRCODE_INVALID = 6104; // 二维码不合法


    /**
     * Family roles are the short values 1001 and 1002, while the device-user roles below are the
     * bytes 1 and 2, so the two role sets share no numbers.
     */
    public static final short FAMILY_ROLE_OWNER = 1001;

    public static final short FAMILY_ROLE_MEMBER = 1002;



    public static final byte DEVICE_USER_ROLE_OWNER = 1;

    public static final byte DEVICE_USER_ROLE_MEMBER = 2;


    /**
     * A key name used for lookups, not a family id itself.
     */
    public static final String CURRENT_FAMILY_ID = "current_family_id";

    /**
     * Language tags use the language_COUNTRY form, as in zh_CN and en_US.
     */
    public static final String LANGUAGE_CN = "zh_CN"; // 中文

    public static final String LANGUAGE_EN = "en_US"; // 英文

    public static final String ASSET_BASE_PATH = "file:///android_asset/";
    /**
     * Both asset pages write out the ASSET_BASE_PATH prefix literally instead of building on that
     * constant.
     */
    public static final String AGREEMENT_PATH = "file:///android_asset/userAgreement.htm";
    public static final String POLICY_URL = "file:///android_asset/lawPolicy.htm";// 隐私权政策

    /** postMessage根据该字段判断设备的当前页面 */
    public static final String KEY_STEP_NAME = "step_name";


}
