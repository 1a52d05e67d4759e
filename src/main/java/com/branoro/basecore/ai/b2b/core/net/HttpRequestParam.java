/*
 * Builds JSON request bodies for the SDK's HTTP calls. Each builder puts a msgId at the top level,
 * made of the current time in milliseconds followed by the user ID. It also copies the optional
 * params map into the top level and nests the payload under one key: data as an object, data as an
 * array, or a caller-chosen name. JSON errors are rethrown as the unchecked
 * MSmartInternalException.
 */
package com.branoro.basecore.ai.b2b.core.net;

import android.support.annotation.Nullable;

import com.branoro.basecore.ai.b2b.core.base.MSmartInternalException;
import com.branoro.msmartsdk.access.SDKContext;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestParam {
    public static String buildBodyData(@Nullable HashMap<String, Object> params, @Nullable HashMap<String, Object> dataParams) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // msgId is put first, so a params entry with the key msgId overwrites it.
            jsonObject.put("msgId", getMsgId(SDKContext.getInstance().getUserID()));
            if (params != null) {
                for (String s : params.keySet()) {
                    jsonObject.put(s, params.get(s));
                }
            }
            if (dataParams != null) {
                for (String s : dataParams.keySet()) {
                    data.put(s, dataParams.get(s));
                }
            }
            // data is always present; with null or empty dataParams it is an empty object.
            jsonObject.put("data", data);
        } catch (JSONException e) {
            throw new MSmartInternalException(e.getMessage());
        }
        return jsonObject.toString();
    }

    public static String buildJsonArrayBodyData(@Nullable HashMap<String, Object> params, List<JSONObject> dataParams) {
        JSONObject jsonObject = new JSONObject();
        JSONArray data = new JSONArray();
        try {
            jsonObject.put("msgId", getMsgId(SDKContext.getInstance().getUserID()));
            if (params != null) {
                for (String s : params.keySet()) {
                    jsonObject.put(s, params.get(s));
                }
            }
            if (dataParams != null) {
                for (JSONObject param : dataParams) {
                    data.put(param);
                }
            }
            // Each JSONObject from the list is added in list order; a null list gives an empty
            // array.
            jsonObject.put("data", data);
        } catch (JSONException e) {
            throw new MSmartInternalException(e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Plain string concatenation: at 1700000000000 ms with userId "42" the result is
     * "170000000000042". Two calls in the same millisecond for the same user give the same id.
     */
    public static String getMsgId(String userId) {
        return System.currentTimeMillis() + userId;
    }

    public static String buildBodyData(@Nullable HashMap<String, Object> params, @Nullable String dataName, @Nullable HashMap<String, Object> dataParams) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("msgId", getMsgId(SDKContext.getInstance().getUserID()));
            if (params != null) {
                for (String s : params.keySet()) {
                    jsonObject.put(s, params.get(s));
                }
            }
            if (dataParams != null) {
                for (String s : dataParams.keySet()) {
                    data.put(s, dataParams.get(s));
                }
            }
            jsonObject.put(dataName, data);
        } catch (JSONException e) {
            throw new MSmartInternalException(e.getMessage());
        }
        return jsonObject.toString();
    }
}
