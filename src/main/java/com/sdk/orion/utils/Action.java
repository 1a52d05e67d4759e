package com.sdk.orion.utils;

/**
 * A speaker-cloud intent: its domain (e.g. "BizWifi") and the intent code within it (e.g.
 * "getStatus").
 */
public class Action {

    public String domain;
    public String code;
    /**
     * The interface version the intent belongs to.
     */
    public int version;

    public Action(String domain, String code, int version) {
        this.domain = domain;
        this.code = code;
        this.version = version;
    }
}
