/*
 * Holds the string keys and integer event codes for push messages: the int codes tell which kind
 * of event a push carries, and the string keys name the payload fields, which are matched case
 * sensitively. The codes are written in hex and fall into two groups, 0x1003 to 0x1008 and 0x6001
 * to 0x6021. Every member is a compile-time constant, so the Java compiler copies its value into
 * each class that reads it, and a changed value takes effect there only after those classes are
 * rebuilt.
 */
package com.branoro.basecore.ai.b2b.core.constant;

/**
 * 推送事件常量
 */

public class PushConstants {

    //重要的需要直接解析的字段
    public final static String PUSH_PRE_DEVICE_ID = "preDeviceId";
    public final static String PUSH_CUR_DEVICE_ID = "curDeviceId";

    // pro to base 推送

    public static final String PRO2BASE_PUSH_CONTENT = "content";
    public static final String PRO2BASE_PUSH_DEVICE_ID = "pid";


    // 3. pro2base  定义
    public final static int EVENT_CODE_DEVICE_STATUS_REPORT = 0x1003;
    /**
     * This group is not contiguous: 0x1003 is followed by 0x1006 to 0x1008, and 0x1004 and 0x1005
     * are not used here.
     */
    public final static int EVENT_CODE_DEVICE_STATUS_ON = 0x1007;
    public final static int EVENT_CODE_DEVICE_STATUS_OFF = 0x1008;
    public final static int EVENT_CODE_DEVICE_ID_UPDATE = 0x1006;

    //MSMART_BASE_DEVICE_STATUS_REPORT
    public final static int EVENT_CODE_PUSH_DEVICE_STATUS_REPORT = 0x6006;
    //MSMART_BASE_DEVICE_STATUS_ON
    public final static int EVENT_CODE_PUSH_DEVICE_STATUS_ON = 0x6004;
    //MSMART_BASE_DEVICE_STATUS_OFF
    public final static int EVENT_CODE_PUSH_DEVICE_STATUS_OFF = 0x6005;


    // 0. pro 推送到base
    // 注释格式
    // 标志字符串，发送方，具体字段（每个字段大小写敏感）

    //MSMART_BASE_DEVICE_ACTIVE:appserver给app推送，info里包含deviceId
    public final static int EVENT_CODE_PUSH_DEVICE_ACTIVE = 0x6001;

    // 1. pro 推送协议
    //MSMART_BASE_DEVICE_ADD ：用户app添加deviceId，给用户家庭被分享的用户推送,isAccept 0x6002 keyword :  deviceId,  memAccount
    public final static int EVENT_CODE_PUSH_DEVICE_ADD = 0x6002;

    //MSMART_DEVICE_DELETE:用户app删除deviceId，给用户家庭组分享的用户推送  0x6003 deviceID，memAccount
    public final static int EVENT_CODE_PUSH_DEVICE_DELETE = 0x6003;

    /**
     * Holds the same text as PRO2BASE_PUSH_CONTENT, so a lookup with either constant reads the
     * same payload field.
     */
    public final static String content = "content";

    //MSMART_DEVICE_USER_ASK_REQUEST：设备用户互动 0x6007 deviceID，memAccount
    public final static int EVENT_CODE_PUSH_DEVICE_USER_ASK_REQUEST = 0x6007;

    //设备用户互动是否同意 0x6008 isAccept
    public final static int EVENT_CODE_PUSH_DEVICE_USER_ASK_RESPONSE = 0x6008;

    //MSMART_DEVICE_USER_SHARE_CANCEL：取消分享用户
    public final static int EVENT_CODE_PUSH_DEVICE_USER_SHARE_CANCEL = 0x6009;

    //设备分享邀请
    public static final int EVENT_CODE_PUSH_DEVICE_USER_SHARE_REQUEST = 0x6010;

    //设备分享邀请回复
    public static final int EVENT_CODE_PUSH_DEVICE_USER_SHARE_RESPONSE = 0x6011;

    //APP删除家庭组 0x6012 familyID，memAccount
    public static final int EVENT_CODE_PUSH_HOME_DELETE = 0x6012;

    //APP添加家庭组成员 0x6013 familyID，memAccount，familyNumber
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_ADD_REQUEST = 0x6013;

    //是否同意加入该家庭 0x6014 familyID，memAccount，isAccept
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_ADD_RESPONSE = 0x6014;

    //家庭组成员删除 0x6015 familyID，memAccount，多人删除推多条
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_DELETE = 0x6015;

    //加入家庭组请求 0x6016 familyID，memAccount，familyNumber
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_JOIN_REQUEST = 0x6016;

    //操作加入家庭组请求结果 0x6017 familyID，memAccount，formAccount是否同意
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_JOIN_RESPONSE = 0x6017;

    //主动退出家庭组 0x6018 familyID，memAccount
    public static final int EVENT_CODE_PUSH_HOME_MEMBER_QUIT = 0x6018;

    //私有关键字记录
    //统一使用loginAccount

    /**
     * pro to base 推送
     */
    public static final int EVENT_CODE_PUSH_PRO2BASE = 0x6019;

    /**
     * The codes are hex, so the step from 0x6009 (24585) to 0x6010 (24592) is 7, not 1, and 0x600A
     * to 0x600F are skipped; 0x601A to 0x601F are likewise skipped between 0x6019 and 0x6020.
     */
    public static final int EVENT_CODE_PUSH_USER_LOGIN = 0x6020;

    public static final int EVENT_CODE_PUSH_DEVICE_OWNER_DELETE = 0x6021;

    /**
     * Payload field names below are case sensitive, so deviceID and familyID must keep their
     * upper-case ID.
     */
    public static final String pushMessage = "pushMessage";

    public static final String deviceID = "deviceID";
    public static final String isAccept = "isAccept";
    /**
     * memAccount holds "loginAccount", the same text as loginAccount, so the memAccount field
     * named in the event notes above is read under the loginAccount key.
     */
    public static final String memAccount = "loginAccount";
    public static final String familyNumber = "familyNumber";
    public static final String loginAccount = "loginAccount";
    public static final String familyId = "familyID";
    public static final String oldHomegroupId = "oldHomegroupId";
    public static final String newHomegroupId = "newHomegroupId";
    public static final String tips = "tips";
}
