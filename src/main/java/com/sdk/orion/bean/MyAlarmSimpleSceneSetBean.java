package com.sdk.orion.bean;

import com.google.gson.JsonElement;

/**
 * The result of setting a simple scene, as the speaker cloud gives it in data.
 */
public class MyAlarmSimpleSceneSetBean {

    public JsonElement data;

    public JsonElement getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MyAlarmSimpleSceneSetBean{data=" + data + "}";
    }
}
