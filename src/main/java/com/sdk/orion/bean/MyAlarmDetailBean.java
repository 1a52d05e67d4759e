package com.sdk.orion.bean;

import com.google.gson.JsonElement;

/**
 * One alarm's details, as the speaker cloud gives it in data.
 */
public class MyAlarmDetailBean {

    public JsonElement data;

    public JsonElement getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MyAlarmDetailBean{data=" + data + "}";
    }
}
