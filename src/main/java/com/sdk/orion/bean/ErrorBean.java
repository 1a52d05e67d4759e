package com.sdk.orion.bean;

/**
 * A failure code and message, carried as JSON in the message of a parse exception.
 */
public class ErrorBean {

    public int code;
    public String msg;

    public ErrorBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
