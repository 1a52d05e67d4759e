package com.sdk.orion.bean;

import java.util.Map;

/**
 * A request as it is sent: its URL and form fields. Handed to a listener's onRequest.
 */
public class RequestBean {

    public String url;
    public Map<String, String> params;

    public RequestBean(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }
}
