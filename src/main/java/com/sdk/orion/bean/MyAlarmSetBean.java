package com.sdk.orion.bean;

import com.google.gson.JsonElement;

/**
 * The result of setting an alarm, as the speaker cloud gives it in data.
 */
public class MyAlarmSetBean {

    public JsonElement data;

    public JsonElement getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MyAlarmSetBean{data=" + data + "}";
    }
}
