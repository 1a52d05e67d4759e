/*
 * Defines integer error codes and builds Error objects from them. A static block fills messageMap
 * with text for seven codes; createError(int) looks the code up there, falling back to a
 * placeholder message and always using subCode 0, while the other overload copies code, sub-code
 * and message from an MSmartErrorMessage.
 */
package com.branoro.msmartsdk.b2blibs.common;

import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.HashMap;

/**
 * Describe : Error code
 */
public final class ErrorCode {
    /**
     * Public, mutable static maps; entries added at runtime change what createError(int) returns.
     */
    public static HashMap<Integer, Integer> codeMap = new HashMap<Integer, Integer>();
    public static HashMap<Integer, String> messageMap = new HashMap<Integer, String>();
    public static final int UNHANDLED_ERROR_CODE = -1;

    // http error define
    public static final int ERROR_CODE_HTTP_REQUEST_FAILED = -100;
    public static final int ERROR_CODE_HTTP_TIME_OUT = -101;

    // server error define
    public static final int ERROR_SERVER_CODE_LOGIN_ACCOUNT_RELOGIN = 3126;
    public static final int ERROR_SERVER_CODE_SESSION_INVALID = 3106;//凭证过期
    public static final int ERROR_SERVER_CODE_APPLIANCE_OFFLINE = 1010;//设备离线

    // slk error define
    public static final int ERROR_SLK_CODE_HTTP_PARSE_FAILED = 0x1104;
    public static final int ERROR_SLK_CODE_TRANSPORT_FAILED = 0x1200;

    //app code defined
    public static final int ERROR_APP_CODE_HAS_NO_FAMILY = 1;
    public static final int ERROR_APP_CODE_HAS_NO_GATEWAY = 2;

    static {
        // Runs once when the class is initialized, before any createError call can read the map.
        messageMap.put(ERROR_CODE_HTTP_REQUEST_FAILED, "request failed! please check network");
        messageMap.put(ERROR_CODE_HTTP_TIME_OUT, "request timeout! please retry again");
        messageMap.put(ERROR_APP_CODE_HAS_NO_FAMILY, "has no family");
        messageMap.put(ERROR_APP_CODE_HAS_NO_GATEWAY, "has no gateway");
        messageMap.put(ERROR_SERVER_CODE_SESSION_INVALID, "session invalid");
        messageMap.put(ERROR_SERVER_CODE_LOGIN_ACCOUNT_RELOGIN, "account is relogin");
        messageMap.put(ERROR_SLK_CODE_TRANSPORT_FAILED, "send data timeout");
    }

    public static Error createError(MSmartErrorMessage msError) {
        return new Error(msError.getErrorCode(), msError.getSubErrorCode(), msError.getErrorMessage());
    }

    public static Error createError(int code) {
        // Codes with no entry, such as ERROR_SERVER_CODE_APPLIANCE_OFFLINE or
        // UNHANDLED_ERROR_CODE, get the placeholder instead of a null message.
        String message = (messageMap.containsKey(code) ? messageMap.get(code) : "No ErrorMessage Found!");
        return new Error(code, 0, message);
    }
}
