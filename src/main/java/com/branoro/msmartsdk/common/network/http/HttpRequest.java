package com.branoro.msmartsdk.common.network.http;

import java.io.File;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: host (optionally with ":port", or a full "scheme://host:port" base), path,
 * parameters, optional JSON body, files to upload, pinned certificate and timeout.
 */
public class HttpRequest {

    public static final int DEFAULT_TIMEOUT = 10000;

    private final String host;
    private final String requestPath;
    private final Map<String, String> requestParams = new LinkedHashMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();
    private String bodyData;
    private Certificate certificate;
    private int requestTimeout = DEFAULT_TIMEOUT;

    public HttpRequest(String host, String requestPath) {
        this.host = host;
        this.requestPath = requestPath;
    }

    public String getHost() {
        return host;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public void addRequestParam(String key, String value) {
        requestParams.put(key, value);
    }

    public void addRequestParams(Map<String, String> params) {
        if (params != null) {
            requestParams.putAll(params);
        }
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public void addRequestFileParam(String fieldName, File file) {
        fileParams.put(fieldName, file);
    }

    public Map<String, File> getRequestFileParams() {
        return new HashMap<>(fileParams);
    }

    public String getBodyData() {
        return bodyData;
    }

    public void setBodyData(String bodyData) {
        this.bodyData = bodyData;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    @Override
    public String toString() {
        return "HttpRequest{" + host + requestPath + " params=" + requestParams.keySet() + "}";
    }
}
