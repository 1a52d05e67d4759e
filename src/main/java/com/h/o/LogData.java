package com.h.o;

/**
 * What the ForLog twins of the listener calls receive: the URL of the request they belong to.
 */
public class LogData {

    public final String url;

    public LogData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
