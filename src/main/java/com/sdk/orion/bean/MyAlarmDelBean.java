package com.sdk.orion.bean;

import com.google.gson.JsonElement;

/**
 * The result of deleting an alarm, as the speaker cloud gives it in data.
 */
public class MyAlarmDelBean {

    public JsonElement data;

    public JsonElement getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MyAlarmDelBean{data=" + data + "}";
    }
}
