/*
 * Plain mutable holder pairing a URL path with the response text kept for it; each constructor
 * fills a different subset of the two fields, and the rest stay null.
 */
package com.branoro.basecore.ai.b2b.core.model;

public class JsonBean {
    public String urlPath;
    public String urlResponse;

    public JsonBean(){

    }

    public JsonBean(String urlPath) {
        this.urlPath = urlPath;
    }

    public JsonBean(String urlPath, String urlResponse) {
        this.urlPath = urlPath;
        this.urlResponse = urlResponse;
    }

    public String getUrlPath() {
        return this.urlPath;
    }

    public String getUrlResponse() {
        return this.urlResponse;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public void setUrlResponse(String urlResponse) {
        this.urlResponse = urlResponse;
    }
}
