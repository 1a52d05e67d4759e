/*
 * Integer result codes, where 0 means success. The codes come in groups: a negative timeout code,
 * 1001 to 1030, 3001 and 3101 to 3163, and the large 9999/999xx codes. Some values are shared by
 * two names.
 */
package com.branoro.basecore.ai.b2b.core.constant;

public interface ErrorCodeConstants {
    /**
     * This -100 timeout is a different value from ERR_CODE_TIMEOUT (1004). A check against one
     * will not match the other.
     */
    int ERR_CODE_TIME_OUT	=	-100;
    int ERR_CODE_SUCCESS = 0;
    int ERR_CODE_PARA_ERROR = 1001;
    int ERR_CODE_DB_ERROR = 1002;
    int ERR_CODE_SYSTEM_ERROR = 1003;
    int ERR_CODE_TIMEOUT = 1004;
    int ERR_CODE_SCENE_NOT_EXIST = 1005;
    int ERR_CODE_SCENE_INVALID = 1006;
    int ERR_CODE_DEVICE_NOT_EXIST = 1007;
    int ERR_CODE_DEVICE_EXIST = 1008;
    int ERR_CODE_NOT_YOUR_DEVICE = 1009;
    int ERR_CODE_DEVICE_OFFLINE = 1010;
    int ERR_CODE_INVALID_DEVICE_RESPONSE = 1011;
    int ERR_CODE_DEVICE_RESPONSE_CODE = 1012;
    int ERR_CODE_DEVICE_PROCESS_ERROR = 1013;
    int ERR_CODE_USER_ROLE_IS_ILLEGAL = 1014;
    int ERR_CODE_CONF_NOT_EXIST = 1015;
    int ERR_CODE_PUSH_FAILED = 1016;
    int ERR_CODE_GATEWAY_NOT_BOUND_BY_USER = 1017;
    int ERR_CODE_GET_SMS_CODE_FAIL = 1018;
    int ERR_CODE_SMS_CODE_ERROR = 1019;
    int ERR_CODE_SMS_CODE_EXPIRED = 1020;
    int ERR_CODE_OPEN_YS_SERVICE_FAIL = 1021;
    int ERR_CODE_GET_ACCESS_TOKEN_FAIL = 1022;
    int ERR_CODE_USER_NOT_OPEN_YS_SERVICE = 1023;
    int ERR_CODE_USER_ALREADY_OPEN_YS_SERVICE = 1024;
    int ERR_CODE_GET_SMS_CODE_TOO_OFTEN = 1025;
    int ERR_CODE_SMS_CODE_INPUT_ERROR_TIMES_TOO_MANY = 1026;
    int ERR_CODE_USER_HAS_NO_PERMISSION = 1027;
    int ERR_CODE_USER_HAS_NO_GATEWAY = 1028;
    int ERR_CODE_INVALID_TOPIC = 1029;
    int ERR_CODE_PERMISSION_DENIED = 1030;



    /**
     * The 3xxx codes are not in numeric order. 3161 is declared after 3163.
     */
    int ERR_CODE_GATEWAY_TO_APPLIANCE_TRANSPORT_ERROR = 3001;
    int ERR_CODE_PASSWROD_ERROR = 3101;
    int ERR_CODE_ACCOUNT_NOT_EXIST = 3102;
    int ERR_CODE_REGISTER_EXISTS = 3151;//注册过了
    int ERR_CODE_VERIFY = 3152;
    int ERR_CODE_AREA_HAD_DEVICE = 3162;
    int ERR_CODE_DELETE_AREA_FAILED = 3163;
    int ERR_CODE_USER_EXIST = 3161;

    /**
     * These share values with the MZ codes below (99998 and 99999). Using both names in one switch
     * would not compile, because the case labels would be duplicates.
     */
    int ERR_CODE_MSMART_INTERNAL_EXCEPTION = 99998;
    int ERR_CODE_MSMART_HTTP_EXCEPTION = 99997;
    int ERR_CODE_MSMART_BUSINESS_EMPTY_DATA_EXCEPTION = 99999;


    int ERR_CODE_MZ_INTERNAL_EXCEPTION = 99998;
    int ERR_CODE_MZ_BUSINESS_EMPTY_DATA_EXCEPTION = 99999;

    /**
     * 9999 is one digit shorter than the 99999 codes above, and is a separate value.
     */
    int ERR_CODE_ERROR = 9999;



}
