/*
 * Holds the sign from a sign answer; data or data.sign is null when the answer lacks them.
 */
package com.sdk.orion.bean;

/**
 * A sign answer: data.sign.
 */
public class SignBean {

    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String sign;

        public String getSign() {
            return sign;
        }
    }
}
