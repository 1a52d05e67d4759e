package com.sdk.orion.bean;

/**
 * The user center's answer to an authorize request: the authorization code.
 */
public class AuthorizeBean {

    public String code;

    public String getCode() {
        return code;
    }
}
