package com.sdk.orion.bean;

import com.google.gson.JsonElement;

/**
 * One simple scene's details, as the speaker cloud gives it in data.
 */
public class MyAlarmSimpleSceneDetailBean {

    public JsonElement data;

    public JsonElement getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MyAlarmSimpleSceneDetailBean{data=" + data + "}";
    }
}
