/*
 * A numeric error_code with its text; the names keep the body's snake_case keys.
 */
package com.sdk.orion.bean;

/**
 * The user center's error body.
 */
public class UCenterErrorBean {

    public int error_code;
    public String error;

    public int getError_code() {
        return error_code;
    }

    public String getError() {
        return error;
    }
}
