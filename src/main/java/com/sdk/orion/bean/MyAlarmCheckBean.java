package com.sdk.orion.bean;

import com.google.gson.JsonElement;

/**
 * Whether the steps of a simple scene are done, as the speaker cloud gives it in data.
 */
public class MyAlarmCheckBean {

    public JsonElement data;

    public JsonElement getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MyAlarmCheckBean{data=" + data + "}";
    }
}
