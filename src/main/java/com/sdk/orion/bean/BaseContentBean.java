package com.sdk.orion.bean;

import com.google.gson.JsonElement;

/**
 * The smart-home content envelope, in either of its two shapes: err 1 with code and message, or
 * err as the code itself with msg.
 */
public class BaseContentBean {

    public int err;
    public int code;
    public String message;
    public String msg;
    public JsonElement data;

    public int getErr() {
        return err;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }
}
