package com.sdk.orion.utils.ParamsUtils;

import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * The slots of speaker-cloud intents. Each one holds the keys the page sends, as given, and goes to
 * the cloud unchanged.
 */
public class Slots {

    /**
     * Which steps of a simple scene to check.
     */
    public static class CheckSimpleStep extends HashMap<String, JsonElement> {
    }

    /**
     * An alarm to set or change.
     */
    public static class AlarmSet extends HashMap<String, JsonElement> {
    }

    /**
     * One step of a simple scene.
     */
    public static class SimpleScene extends HashMap<String, JsonElement> {
    }
}
