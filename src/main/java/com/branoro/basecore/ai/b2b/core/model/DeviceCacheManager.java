/*
 * Process-wide singleton that holds a list of device maps and answers whether a given device code
 * is present on an entry with a specific model id. The list is supplied as a whole through
 * setDeviceList and read on each lookup.
 */
package com.branoro.basecore.ai.b2b.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceCacheManager {
    /**
     * Created lazily by getInstance with a null check both outside and inside the lock, so the
     * lock is only taken while it is still null.
     */
    public static DeviceCacheManager sInstance;

    public static DeviceCacheManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceCacheManager();
                }
            }
        }
        return sInstance;
    }

    public List<HashMap<String, Object>> deviceList = new ArrayList<>();

    /**
     * Returns "" for a null map, a missing key or a non-String value, so callers can call equals
     * without a null check.
     */
    private String getString(String key, Map<String, Object> hashmap) {
        if (hashmap == null)
            return "";

        Object so = hashmap.get(key);
        if (so != null && so instanceof String) {
            return (String) so;
        }
        return "";
    }

    public boolean existInDevice(String devCode) {
        for(HashMap<String, Object> hashMap :deviceList) {
            // Both the model id and the device code must match on the same entry; a matching code
            // on any other model is ignored.
            boolean existId = getString("modelId", hashMap).equals("MSGWG03");
            boolean existDevCode = getString("devCode", hashMap).equals(devCode);
            if (existId && existDevCode) {
                return true;
            }
        }
        return false;
    }

    public void setDeviceList(List<HashMap<String, Object>> list) {
        // Stores the caller's list itself, so later changes the caller makes to that list are seen
        // by existInDevice.
        this.deviceList = list;
    }
}
