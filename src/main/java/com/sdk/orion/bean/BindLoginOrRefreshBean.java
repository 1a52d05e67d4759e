/*
 * Tokens from a user-center token answer, whether from an authorization-code login or a refresh;
 * the field names keep the answer's snake_case keys.
 */
package com.sdk.orion.bean;

/**
 * Tokens from a login or a refresh.
 */
public class BindLoginOrRefreshBean {

    public String access_token;
    public String refresh_token;
    public String open_id;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getOpen_id() {
        return open_id;
    }
}
