/*
 * Hands out per-key sequence counters for message ids and package ids, each kept in its own static
 * map.
 */
package com.branoro.doorlock.msmart.common;

import java.util.HashMap;
import java.util.Map;

public class Message {

    public static Map<String, Integer> messageIds = new HashMap<String, Integer>();

    public static Map<String, Integer> packageIds = new HashMap<String, Integer>();

    /**
     * Ids run from 1 to 255 and then wrap back to 1, never 0. The byte cast turns 200 into -56.
     */
    public static byte getNextMessageId(String key) {
        if (!messageIds.containsKey(key)) {
            messageIds.put(key, 0);
        }
        int id = messageIds.get(key);
        if (id == 255) {
            id = 0;
        }
        id = id + 1;
        messageIds.put(key, id);
        return (byte) id;
    }

    /**
     * Follows the same cycle as getNextMessageId but returns an int, so 255 stays 255.
     */
    public static int getNextPackageId(String key) {
        if (!packageIds.containsKey(key)) {
            packageIds.put(key, 0);
        }
        int id = packageIds.get(key);
        if (id == 255) {
            id = 0;
        }
        id = id + 1;
        packageIds.put(key, id);
        return id;
    }
}
