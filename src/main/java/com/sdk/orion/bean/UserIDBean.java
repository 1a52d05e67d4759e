package com.sdk.orion.bean;

/**
 * The user center's ids for the registered phone's user.
 */
public class UserIDBean {

    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public int user_id;
        public String open_id;

        public int getUser_id() {
            return user_id;
        }

        public String getOpen_id() {
            return open_id;
        }
    }
}
