/*
 * Fixed error codes with Chinese messages: request and data-conversion failures use the 2000
 * range, while search in progress, connection failure and disconnection use 300, 400 and 500.
 */
package com.branoro.msmartsdk.bosheng.utils;

public enum BoshengErrorCode {
    TYPE_FIELD_MISS(2000,"请求关键字段缺失"),
    TYPE_JSON_ERROR(2001,"数据转换失败"),
    TYPE_OTHER_ERROR(2002,"其他异常"),
    TYPE_INSEARCH_ERROR(300,"正在搜索中"),
    TYPE_CONNECT_FAILED_ERROR(400,"无法建立连接"),
    TYPE_DISCONNECT_ERROR(500,"连接已断开"),
    ;
    public final int errorCode;
    public final String errorMsg;

    BoshengErrorCode(int errorCode,String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
