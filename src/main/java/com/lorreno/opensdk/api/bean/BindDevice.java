/*
 * Request body for the open platform's bindDevice method; callers fill data's three fields before
 * sending it.
 */
package com.lorreno.opensdk.api.bean;

/**
 * 乐橙开放平台接口 bindDevice 的请求：把设备绑定到 token 所属账号，code 为设备安全码
 */
public class BindDevice {
    public static final String METHOD = "bindDevice";

    public RequestData data = new RequestData();

    public static class RequestData {
        public String token;
        public String deviceId;
        public String code;
    }
}
