package com.taobao.sophix.request;

/**
 * Who asks for a patch: the app's id secret and version, the device's utdid, the session (device
 * description) and the kind of request (0 normal query, 1 query by QR code).
 */
public class RequestParams {

    public String idSecret;
    public String appVersion;
    public String utdid;
    public String sessionId;
    public int requestType;
}
