/*
 * Generic response envelope pairing a string code and message with a payload of type T; a call
 * counts as successful only when the code is exactly "200".
 */
package com.branoro.ezcamera.model.bean;

import java.io.Serializable;

public class YSBaseResult<T> implements Serializable {
    public static final long serialVersionUID = 1450062259821831148L;
    public T data;
    public String code;
    public String msg;

    public YSBaseResult(String str, String str2) {
        this.code = str;
        this.msg = str2;
    }

    public String getCode() {
        return this.code;
    }

    public T getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }

    /**
     * Comparing from the literal side means a null code gives false rather than an exception; "0"
     * or "201" also give false.
     */
    public boolean isSucceed() {
        return "200".equals(this.code);
    }

    public void setCode(String str) {
        this.code = str;
    }

    public void setData(T t) {
        this.data = t;
    }

    public void setMsg(String str) {
        this.msg = str;
    }
}
