package com.sdk.orion.bean;

import com.google.gson.JsonElement;

/**
 * A page of the speaker's conversation history, as the speaker cloud gives it in data.
 */
public class SpeakerHistory {

    public JsonElement data;

    public JsonElement getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SpeakerHistory{data=" + data + "}";
    }
}
