package com.sdk.orion.bean;

import com.google.gson.JsonElement;

/**
 * The result of changing an alarm, as the speaker cloud gives it in data.
 */
public class MyAlarmModifyBean {

    public JsonElement data;

    public JsonElement getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MyAlarmModifyBean{data=" + data + "}";
    }
}
