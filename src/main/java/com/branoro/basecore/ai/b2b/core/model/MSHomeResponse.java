/*
 * Mutable holder for one server reply, filled field by field through setters and read back through
 * getters; data stays unparsed text, so turning it into objects is left to the caller.
 */
package com.branoro.basecore.ai.b2b.core.model;

/**
 * 新服务器统一响应体: errorCode、msg、msgId,data 为 JSON 文本
 */
public class MSHomeResponse {

    private int errorCode;
    private String msg;
    private String msgId;
    private String data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // msg and msgId are printed inside single quotes but data is printed bare, so a null in
        // any field appears as the word null.
        return "MSHomeResponse{errorCode=" + errorCode + ", msg='" + msg + "', msgId='" + msgId + "', data=" + data + "}";
    }
}
