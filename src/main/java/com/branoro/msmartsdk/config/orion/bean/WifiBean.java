/*
 * Bundles request_key, auth_code and user_id, which are all supplied together through the
 * constructor and kept unchanged in public fields.
 */
package com.branoro.msmartsdk.config.orion.bean;

public class WifiBean {

    public WifiBean(String request_key, String auth_code, String user_id) {
        this.request_key = request_key;
        this.auth_code = auth_code;
        this.user_id = user_id;
    }

    public String auth_code;

    public String user_id;

    /**
     * request_key : string ，request_key
     */
    public String request_key;
}
