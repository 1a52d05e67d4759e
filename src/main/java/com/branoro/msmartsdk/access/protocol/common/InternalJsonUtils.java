/*
 * Converts between Java maps and org.json objects for the Lua envelopes. Maps become JSON objects,
 * script output is cut down to its "status" object as a map, and small fixed objects supply the
 * device info and query parts. JSON failures are printed and turned into null rather than thrown.
 */
package com.branoro.msmartsdk.access.protocol.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalJsonUtils {

    public static final String deviceTypeKey = "deviceType";
    public static final String deviceSubTypeKey = "deviceSubType";
    public static final String deviceIdKey = "deviceID";
    public static final String statusKey = "status";

    // json转map
    public static Map<String, Object> convertJsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject mJsonObject = new JSONObject(json);
            if (mJsonObject.has(statusKey)) {
                JSONObject statusObject = mJsonObject.getJSONObject(statusKey);
                Iterator iterator = statusObject.keys();
                Map<String, Object> statusMap = new HashMap<>();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object object = statusObject.get(key);
                    statusMap.put(key, object);
                }
                return statusMap;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only the sub type goes into the device info; for example, "A1" gives {"deviceSubType":"A1"}.
     */
    public static JSONObject convertLuaDeviceToDeviceinfoJson(String deviceSubType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(deviceSubTypeKey, deviceSubType);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null map yields an empty object, not null. Keys are cast to String, so a non-String key
     * throws ClassCastException, which nothing here catches. A null value makes org.json's put
     * drop that key.
     */
    public static JSONObject convertMapToJson(Map map) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (map == null) {
                return jsonObject;
            }
            Set keySet = map.keySet();
            Iterator iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = map.get(key);
                jsonObject.put(key, value);
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The query part holds a single "userInfo" entry with fixed text.
     */
    public static JSONObject getQueryJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            String useInfo = "用户自定义房间，暂时为空，后续有场景再增加";
            jsonObject.put("userInfo", useInfo);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }





}
