/*
 * Exposes methods that Weex JavaScript bundles can call through the bridge, each taking a JSON
 * string and a JSCallback. commandInterface reads an "operation" name from the JSON and switches
 * on it, while getCommunityWeexPath replies through the callback with a JSON object.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityModule extends WXModule {
    public static final String TAG = "CommunityModule";

    /**
     * 执行APP接口
     * @param jsonData 　JSON字符串据
     * @param callback 　回调块
     */
    @JSMethod
    public void commandInterface(String jsonData, JSCallback callback) {
        LogUtils.d(TAG, "commandInterface() params : " + jsonData);
        String operation = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // optString falls back to "" when the key is absent, and trim makes a whitespace-only
            // name count as empty.
            operation = jsonObject.optString("operation", "").trim();
        } catch (JSONException e) {
            // Malformed JSON leaves operation as "", so the check below returns early.
            e.printStackTrace();
        }
        // Empty or missing operations return without invoking the callback.
        if (TextUtils.isEmpty(operation)){
            return;
        }
        switch (operation){
            case "showLoading":

                break;
            case "hideLoading":

                break;
            case "getAppInfo":

                break;
            default:
                break;
        }
    }

    /**
     * 获取社区模块weex-bundle路径
     */
    @JSMethod
    public void getCommunityWeexPath(String jsonData, JSCallback callback) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("weexPath", "xxx");
            LogUtils.d(TAG, "getWeexPath() data : " + resultJson.toString());
            // The callback receives the serialized text, e.g. {"weexPath":"xxx"}; jsonData is
            // never read.
            callback.invoke(resultJson.toString());
        } catch (JSONException e) {
            LogUtils.d(TAG, "getWeexPath() error : " + e.getMessage());
        }
        return;
    }

    @JSMethod
    public void forwardCommunityRequest(String jsonData, JSCallback callback) {

    }

}
