package com.sdk.orion.bean;

import com.google.gson.JsonElement;

/**
 * The speaker cloud's envelope: code is a numeric string ("200" on success), desc the message,
 * data (or skillData for skill calls) the payload.
 */
public class OvsBean {

    public String code;
    public String desc;
    public JsonElement data;
    public JsonElement skillData;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public JsonElement getData() {
        return data;
    }

    public JsonElement getSkillData() {
        return skillData;
    }
}
