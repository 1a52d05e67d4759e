package com.sdk.orion.bean;

/**
 * The QQ music account state of the speaker: data.qq_login_state ("AVAILABLE" when logged in).
 */
public class XiaoWeiAccountStatusBean {

    public Data data;

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "XiaoWeiAccountStatusBean{qq_login_state=" + (data == null ? null : data.qq_login_state) + "}";
    }

    public static class Data {
        public String qq_login_state;

        public String getQq_login_state() {
            return qq_login_state;
        }
    }
}
