package com.sdk.orion.bean;

/**
 * The code of an upgrade answer; 200 when it holds an upgrade.
 */
public class SpeakerUpgradeBean {

    public int code;

    public int getCode() {
        return code;
    }
}
