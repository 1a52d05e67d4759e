/*
 * Wraps one wifi_key string, set through the constructor.
 */
package com.branoro.msmartsdk.config.orion.bean;

public class WifiRequestBean {

    /**
     * wifi_key : string
     */
    public String wifi_key;

    public WifiRequestBean(String wifi_key) {
        this.wifi_key = wifi_key;
    }
}
