/*
 * Carries a single request_key given to the only constructor; there is no no-argument form.
 */
package com.branoro.msmartsdk.config.orion.bean;

public class RequestBean {

    /**
     * request_key : string ，request_key
     */
    public String request_key;

    public RequestBean(String request_key) {
        this.request_key = request_key;
    }
}
