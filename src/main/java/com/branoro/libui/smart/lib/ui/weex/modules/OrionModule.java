/*
 * Exposes JavaScript-callable methods that let a Weex page drive smart-speaker operations through
 * the XiaomeiBoundSDK singleton and get the outcome back. The methods that answer through a
 * JSCallback share one path. Each parses the params string as JSON and reads fields with
 * optString, optInt or optLong, so a missing key becomes "" or 0. Each then rejects an empty
 * houseId and calls the SDK, turning its success or failure into a JSON string built by
 * buildJSSuccessCallback or buildJSFailCallback. Device network configuration differs:
 * configDevice first requests location and phone-state permissions, then configOrionDevice starts
 * smartConfig and streams steps, success and failure to the page as receiveConnectResult global
 * events through a step callback kept in a field. onActivityDestroy stops any running
 * configuration, and any exception during parsing or a synchronous SDK call is reported as a
 * failure with errorCode -1.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.basecore.ai.b2b.core.util.JsonUtils;
import com.branoro.libui.smart.lib.ui.utils.RxPermissionsUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.config.orion.XiaomeiBoundSDK;
import com.branoro.msmartsdk.config.orion.callback.IAuthorizeCallback;
import com.branoro.msmartsdk.config.orion.callback.ICallback;
import com.branoro.msmartsdk.config.orion.callback.IConfigStepCallback;
import com.branoro.msmartsdk.config.orion.enmu.SoundConfigType;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits mWXSDKInstance from WXModule, which supplies both the Android Context used by
 * configDevice, loginQQ and getCapabi and the global-event channel used by
 * connectDeviceFireGlobalEvent.
 */
public class OrionModule extends WXModule {

    public static final String TAG = "OrionModule";
    /**
     * Step callback handed to every smartConfig call. configOrionDevice creates it lazily on the
     * first configuration and reuses it for each later one on this module instance. Nothing here
     * sets it back to null, so once built it stays for the life of the module.
     */
    public IConfigStepCallback mSoundConfigStepCallback;

    /**
     * Sends the raw "data" string, not a parsed object, to the SDK; a missing "data" key is sent
     * as "". The SDK's result string is embedded by buildJSSuccessCallback. A JSON object or array
     * becomes the page's data field, and any other text becomes the string "{}".
     */
    @JSMethod
    public void checkSimpleStep(String data, final JSCallback callback) {
        LogUtils.d(TAG, "checkSimpleStep() params = " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String houseId = jsonObject.optString("houseId");
            String requestObject = jsonObject.optString("data");
            // Gate used by every method in this class: a missing or empty houseId fails with
            // errorCode -1 before any SDK call, because optString returns "" for an absent key.
            // The callback is invoked once here and the method returns, so no SDK callback can
            // fire for this request.
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "checkSimpleStep() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().checkSimpleStep(requestObject, new ICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.d(TAG, "checkSimpleStep() onSuccess result =  " + result);
                    callback.invoke(buildJSSuccessCallback(result));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "checkSimpleStep() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "checkSimpleStep() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Reads object, actionCode and actionType as strings and passes all three straight to the SDK
     * without checking them. A missing field therefore reaches the SDK as an empty string rather
     * than causing a failure callback.
     */
    @JSMethod
    public void commondRequest(String params, final JSCallback callback) {
        LogUtils.d(TAG, "commondRequest() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String object = jsonObject.optString("object");
            String actionCode = jsonObject.optString("actionCode");
            String actionType = jsonObject.optString("actionType");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "commondRequest() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().commondRequest(object, actionCode, actionType, new ICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.d(TAG, "commondRequest() onSuccess result =  " + result);
                    callback.invoke(buildJSSuccessCallback(result));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "commondRequest() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "commondRequest() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Reports progress and outcome to the page only through the receiveConnectResult global event
     * fired by connectDeviceFireGlobalEvent. The permission request completes asynchronously.
     * configOrionDevice runs inside its callback when the request reports success, which matters
     * because getCapabi reads Wi-Fi scan results and the SDK performs the configuration
     * afterwards.
     */
    @JSMethod
    public void configDevice(final String params, JSCallback callback) {
        LogUtils.d(TAG, "configDevice() params = " + params);
        String[] needPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        // The Weex instance's Context must be an Activity for this cast. Any other Context type
        // throws ClassCastException, which this method does not catch.
        RxPermissionsUtils.requestPermissions((Activity) mWXSDKInstance.getContext(), needPermissions, new RxPermissionsUtils.RxPermissionCallback() {

            @Override
            public void call(boolean success) {
                if (success) {
                    configOrionDevice(params);
                } else { // 向HB发送消息，通知用户授权失败
                    // A denial uses the same event name as the configuration steps, with errorCode
                    // -1 and data "{}" because the null json is replaced by an empty object. The
                    // page can therefore handle every configuration outcome in one listener.
                    connectDeviceFireGlobalEvent(-1, "未授权必要权限，无法进行设备配网", null);
                }
            }
        });
    }

    /**
     * alarmId comes from optInt, so a missing or non-numeric value is sent to the SDK as 0 instead
     * of failing. org.json coerces a numeric string such as "12" to 12.
     */
    @JSMethod
    public void deleteAlarm(String params, final JSCallback callback) {
        LogUtils.d(TAG, "deleteAlarm() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            int alarmId = jsonObject.optInt("alarmId");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "deleteAlarm() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().deleteAlarm(alarmId, new ICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.d(TAG, "deleteAlarm() onSuccess result =  " + result);
                    callback.invoke(buildJSSuccessCallback(result));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "deleteAlarm() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "deleteAlarm() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Reads the snake_case keys speaker_id and speaker_device_id, unlike the camelCase
     * speakerDeviceId read by getDeviceStatus and getQueryHistoryList. The SDK's Boolean is
     * wrapped as {"status": value}, so true reaches the page as
     * {"data":{"status":true},"errorCode":0,"msg":"ok"}.
     */
    @JSMethod
    public void deleteDevice(String params, final JSCallback callback) {
        LogUtils.d(TAG, "deleteDevice() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String speakerId = jsonObject.optString("speaker_id");
            String speakerDeviceId = jsonObject.optString("speaker_device_id");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "deleteDevice() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().speakerDelete(speakerId, speakerDeviceId, new ICallback<Boolean>() {
                @Override
                public void onSuccess(Boolean status) {
                    LogUtils.d(TAG, "deleteDevice() onSuccess result =  " + status);
                    // If the SDK hands back a null Boolean, JSONObject.put with a null value
                    // removes the key. That leaves {}, which buildJSSuccessCallback embeds as an
                    // empty data object.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("status", status);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.invoke(buildJSSuccessCallback(json.toString()));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "deleteDevice() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "deleteDevice() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Returns the SDK's resultData string through buildJSSuccessCallback. The request body is
     * handed over as a Gson-parsed object rather than a string, as in getRenameList and
     * syncUserSinglePlatformDevices.
     */
    @JSMethod
    public void equipRename(String params, final JSCallback callback) {
        LogUtils.d(TAG, "equipRename() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String data = jsonObject.optString("data");
            // Gson parses "data" into a generic Object: JSON objects become maps, arrays become
            // lists and numbers become Double. Because this runs before the houseId check,
            // malformed data throws a Gson runtime exception. The catch block reports that
            // exception with -1 even when houseId is also empty.
            Object object = new Gson().fromJson(data, Object.class);
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "equipRename() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().equipRename(object, new ICallback<String>() {
                @Override
                public void onSuccess(String resultData) {
                    LogUtils.d(TAG, "equipRename() onSuccess resultData =  " + resultData);
                    callback.invoke(buildJSSuccessCallback(resultData));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "equipRename() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "equipRename() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Same shape as deleteAlarm: alarmId is read with optInt, giving 0 when absent, and the SDK's
     * result string is returned in the success envelope.
     */
    @JSMethod
    public void getAlarmDetail(String params, final JSCallback callback) {
        LogUtils.d(TAG, "getAlarmDetail() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            int alarmId = jsonObject.optInt("alarmId");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "getAlarmDetail() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().getAlarmDetail(alarmId, new ICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.d(TAG, "getAlarmDetail() onSuccess result =  " + result);
                    callback.invoke(buildJSSuccessCallback(result));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "getAlarmDetail() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "getAlarmDetail() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * The only method here that uses IAuthorizeCallback, which yields a single boolean with no
     * message or code. true answers {"data":{"status":true},"errorCode":0,"msg":"ok"}, while false
     * answers a -1 failure with a fixed message. houseId is also the argument passed to the SDK.
     */
    @JSMethod
    public void getAuthorize(String params, final JSCallback callback) {
        LogUtils.d(TAG, "getAuthorize() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "getAuthorize() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().getAuthorize(houseId, new IAuthorizeCallback() {

                @Override
                public void authorize(boolean isSuccess) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("status", isSuccess);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The status object is built for both outcomes, but only the success branch
                    // sends it; a false result reaches the page as a failure envelope without
                    // data.
                    if (isSuccess) {
                        callback.invoke(buildJSSuccessCallback(json.toString()));
                    } else {
                        callback.invoke(buildJSFailCallback(-1, "Request authorize failed!"));
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "getAuthorize() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Passes houseId and sn to the SDK. An absent sn is sent as an empty string rather than
     * rejected, so only houseId is enforced.
     */
    @JSMethod
    public void getDeviceInfo(String params, final JSCallback callback) {
        LogUtils.d(TAG, "getDeviceInfo() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String sn = jsonObject.optString("sn");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "getDeviceInfo() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().getDeviceInfo(houseId, sn, new ICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.d(TAG, "getDeviceInfo() onSuccess result =  " + result);
                    callback.invoke(buildJSSuccessCallback(result));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "getDeviceInfo() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "getDeviceInfo() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Wraps the SDK's Boolean online flag as {"status": value}. An offline device still answers
     * with errorCode 0, for example data {"status":false}, so the page must read status to tell
     * online from offline; errorCode -1 appears only when the SDK call itself fails.
     */
    @JSMethod
    public void getDeviceStatus(String params, final JSCallback callback) {
        LogUtils.d(TAG, "getDeviceStatus() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String speakerDeviceId = jsonObject.optString("speakerDeviceId");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "getDeviceStatus() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().getDeviceStatus(houseId, speakerDeviceId, new ICallback<Boolean>() {
                @Override
                public void onSuccess(Boolean onLineStatus) {
                    LogUtils.d(TAG, "getDeviceStatus() onSuccess onLineStatus =  " + onLineStatus);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("status", onLineStatus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.invoke(buildJSSuccessCallback(json.toString()));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "getDeviceStatus() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "getDeviceStatus() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * The paging fields come from optInt and optLong, so a missing offset, num or timeline is sent
     * as 0. timeline is read as a long, so values beyond int range such as millisecond timestamps
     * are kept. The history string from the SDK becomes data when it is a JSON object or array.
     */
    @JSMethod
    public void getQueryHistoryList(String params, final JSCallback callback) {
        LogUtils.d(TAG, "getQueryHistoryList() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            int offset = jsonObject.optInt("offset");
            int num = jsonObject.optInt("num");
            long timeline = jsonObject.optLong("timeline");
            String speakerId = jsonObject.optString("speakerId");
            String speakerDeviceId = jsonObject.optString("speakerDeviceId");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "getQueryHistoryList() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().getQueryHistoryList(offset, num, timeline, speakerId, speakerDeviceId, new ICallback<String>() {
                @Override
                public void onSuccess(String speakerHistory) {
                    LogUtils.d(TAG, "getQueryHistoryList() onSuccess speakerHistory =  " + speakerHistory);
                    callback.invoke(buildJSSuccessCallback(speakerHistory));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "getQueryHistoryList() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "getQueryHistoryList() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Works like equipRename: the Gson-parsed "data" object is sent, and a parse failure is
     * reported before the houseId check below runs.
     */
    @JSMethod
    public void getRenameList(String params, final JSCallback callback) {
        LogUtils.d(TAG, "getRenameList() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String data = jsonObject.optString("data");
            Object object = new Gson().fromJson(data, Object.class);

            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "getRenameList() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().getRenameList(object, new ICallback<String>() {
                @Override
                public void onSuccess(String resultData) {
                    LogUtils.d(TAG, "getRenameList() onSuccess resultData =  " + resultData);
                    callback.invoke(buildJSSuccessCallback(resultData));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "getRenameList() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "getRenameList() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * skillId is passed as a string and skillType as an int from optInt, which defaults to 0 when
     * absent or not numeric.
     */
    @JSMethod
    public void getSkillDetail(String params, final JSCallback callback) {
        LogUtils.d(TAG, "getSkillDetail() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String skillId = jsonObject.optString("skillId");
            int skillType = jsonObject.optInt("skillType");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "getSkillDetail() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().getSkillDetail(skillId, skillType, new ICallback<String>() {
                @Override
                public void onSuccess(String skillDetailData) {
                    LogUtils.d(TAG, "getSkillDetail() onSuccess skillDetailData : " + skillDetailData);
                    callback.invoke(buildJSSuccessCallback(skillDetailData));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "getSkillDetail() onFaild error : " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "getSkillDetail() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Needs only houseId, which is both the gate and the SDK argument. The skills string from the
     * SDK is embedded through buildJSSuccessCallback.
     */
    @JSMethod
    public void getSkillsList(String params, final JSCallback callback) {
        LogUtils.d(TAG, "getSkillsList() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "getSkillsList() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().getSkillsList(houseId, new ICallback<String>() {
                @Override
                public void onSuccess(String skillsData) {
                    LogUtils.d(TAG, "getSkillsList() onSuccess skillsData : " + skillsData);
                    callback.invoke(buildJSSuccessCallback(skillsData));

                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "getSkillsList() onFaild error : " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "getSkillsList() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Reads only houseId from params. The SDK request itself carries no page data, and the result
     * string is returned through the success envelope.
     */
    @JSMethod
    public void getUserAllEquipList(String params, final JSCallback callback) {
        LogUtils.d(TAG, "getUserAllEquipList() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "getUserAllEquipList() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().getUserAllEquipList(null, new ICallback<String>() {
                @Override
                public void onSuccess(String resultData) {
                    LogUtils.d(TAG, "getUserAllEquipList() onSuccess resultData =  " + resultData);
                    callback.invoke(buildJSSuccessCallback(resultData));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "getUserAllEquipList() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "getUserAllEquipList() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * The only ICallback method here that hands the Weex instance's Context to the SDK, together
     * with skillId and platformId. The Boolean outcome is wrapped as {"status": value}, so a false
     * login still returns errorCode 0.
     */
    @JSMethod
    public void loginQQ(String params, final JSCallback callback) {
        LogUtils.d(TAG, "loginQQ() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String skillId = jsonObject.optString("skillId");
            String platformId = jsonObject.optString("platformId");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "loginQQ() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().loginQQ(mWXSDKInstance.getContext(), skillId, platformId, new ICallback<Boolean>() {
                @Override
                public void onSuccess(Boolean onLineStatus) {
                    LogUtils.d(TAG, "loginQQ() onSuccess onLineStatus =  " + onLineStatus);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("status", onLineStatus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.invoke(buildJSSuccessCallback(json.toString()));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "loginQQ() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "loginQQ() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Sends houseId and sn. A true or false from the SDK both come back as errorCode 0 with data
     * {"status": ...}; only onFaild produces -1.
     */
    @JSMethod
    public void mobileControlSpeakerUpdate(String params, final JSCallback callback) {
        LogUtils.d(TAG, "mobileControlSpeakerUpdate() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String sn = jsonObject.optString("sn");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "mobileControlSpeakerUpdate() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().mobileControlSpeakerUpdate(houseId, sn, new ICallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isSuccess) {
                    LogUtils.d(TAG, "mobileControlSpeakerUpdate() onSuccess isSuccess =  " + isSuccess);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("status", isSuccess);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.invoke(buildJSSuccessCallback(json.toString()));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "mobileControlSpeakerUpdate() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "mobileControlSpeakerUpdate() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Sends the "data" field as a raw string, as setAlarm and setSimpleScene do, leaving its
     * format to the SDK. A missing "data" key is sent as "".
     */
    @JSMethod
    public void modifyAlarm(String params, final JSCallback callback) {
        LogUtils.d(TAG, "modifyAlarm() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String object = jsonObject.optString("data");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "modifyAlarm() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().modifyAlarm(object, new ICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.d(TAG, "modifyAlarm() onSuccess result =  " + result);
                    callback.invoke(buildJSSuccessCallback(result));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "modifyAlarm() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "modifyAlarm() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Runs the base class teardown first, then tells the SDK singleton to stop configuration. This
     * happens on every Activity destroy, whether or not configDevice was ever called on this
     * module.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        XiaomeiBoundSDK.getInstance().stopConfig();
    }

    /**
     * Besides the houseId check, no params are read; the SDK call takes only the callback. The
     * Boolean result is wrapped as {"status": value}.
     */
    @JSMethod
    public void queryQQStatus(String params, final JSCallback callback) {
        LogUtils.d(TAG, "queryQQStatus() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "queryQQStatus() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().queryQQStatus(new ICallback<Boolean>() {
                @Override
                public void onSuccess(Boolean onLineStatus) {
                    LogUtils.d(TAG, "queryQQStatus() onSuccess onLineStatus =  " + onLineStatus);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("status", onLineStatus);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.invoke(buildJSSuccessCallback(json.toString()));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "queryQQStatus() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "queryQQStatus() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Forwards the "data" string unchanged to the SDK and returns its result string through
     * buildJSSuccessCallback.
     */
    @JSMethod
    public void setAlarm(String params, final JSCallback callback) {
        LogUtils.d(TAG, "setAlarm() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String data = jsonObject.optString("data");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "setAlarm() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().setAlarm(data, new ICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.d(TAG, "setAlarm() onSuccess result =  " + result);
                    callback.invoke(buildJSSuccessCallback(result));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "setAlarm() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "setAlarm() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Same flow as checkSimpleStep: the raw "data" string goes to the SDK, and its result is
     * embedded as the page's data when it parses as JSON.
     */
    @JSMethod
    public void setSimpleScene(String params, final JSCallback callback) {
        LogUtils.d(TAG, "setSimpleScene() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String requestObject = jsonObject.optString("data");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "setSimpleScene() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().setSimpleScene(requestObject, new ICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.d(TAG, "setSimpleScene() onSuccess result =  " + result);
                    callback.invoke(buildJSSuccessCallback(result));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "setSimpleScene() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "setSimpleScene() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * sceneId is read with optInt, so a missing or non-numeric value is sent to the SDK as 0.
     */
    @JSMethod
    public void simpleSceneDetail(String params, final JSCallback callback) {
        LogUtils.d(TAG, "simpleSceneDetail() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            int sceneId = jsonObject.optInt("sceneId");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "simpleSceneDetail() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().simpleSceneDetail(sceneId, new ICallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.d(TAG, "simpleSceneDetail() onSuccess result =  " + result);
                    callback.invoke(buildJSSuccessCallback(result));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "simpleSceneDetail() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "simpleSceneDetail() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Sends the Gson-parsed "data" object to the SDK. As in equipRename, malformed data fails in
     * the catch block before the houseId check is reached.
     */
    @JSMethod
    public void syncUserSinglePlatformDevices(String params, final JSCallback callback) {
        LogUtils.d(TAG, "syncUserSinglePlatformDevices() params = " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String houseId = jsonObject.optString("houseId");
            String data = jsonObject.optString("data");
            Object object = new Gson().fromJson(data, Object.class);
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "syncUserSinglePlatformDevices() houseId is Empty!");
                callback.invoke(buildJSFailCallback(-1, "HouseId is Empty"));
                return;
            }
            XiaomeiBoundSDK.getInstance().syncUserSinglePlatformDevices(object, new ICallback<String>() {
                @Override
                public void onSuccess(String resultData) {
                    LogUtils.d(TAG, "syncUserSinglePlatformDevices() onSuccess resultData =  " + resultData);
                    callback.invoke(buildJSSuccessCallback(resultData));
                }

                @Override
                public void onFaild(String errorMsg, int errorCode) {
                    LogUtils.d(TAG, "syncUserSinglePlatformDevices() onFaild errorMsg =  " + errorMsg);
                    callback.invoke(buildJSFailCallback(-1, errorMsg));
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "syncUserSinglePlatformDevices() error : " + e.getMessage());
            callback.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * 构建配网步骤数据
     *
     * @param applianceId 设备id
     */
    private JSONObject getConnectDeviceJson(int step, String applianceId, String applianceName, String houseId) {
        // Always writes step and adds each string field only when it is non-empty, so null or ""
        // leaves the key out. For example, step 3 with applianceId "A1", name "" and houseId "H"
        // yields {"step":3,"applianceId":"A1","houseId":"H"}.
        JSONObject json = new JSONObject();
        try {
            json.put("step", step);
            if (!TextUtils.isEmpty(applianceId)) {
                json.put("applianceId", applianceId);
            }
            if (!TextUtils.isEmpty(applianceName)) {
                json.put("applianceName", applianceName);
            }
            if (!TextUtils.isEmpty(houseId)) {
                json.put("houseId", houseId);
            }
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        LogUtils.i("getConnectDeviceJson : " + json.toString());
        return json;
    }

    /**
     * Uses the key msg, as the success envelope does, so the page reads errorCode and msg for both
     * outcomes. No data key is included, and the map is serialized by JsonUtils.
     */
    private String buildJSFailCallback(int errorCode, String errorMsg) {
        Map<String, Object> jsonErrorCallBack = new HashMap<>();
        jsonErrorCallBack.put("errorCode", errorCode);
        jsonErrorCallBack.put("msg", errorMsg);
        return JsonUtils.toJsonString(jsonErrorCallBack);
    }

    /**
     * Embeds the SDK result in the envelope {"data":..., "errorCode":0, "msg":"ok"}. The text is
     * tried as a JSON object first, then as a JSON array, and the object wins when both are set.
     * For example "{\"id\":1}" gives data {"id":1}, "[1,2]" gives data [1,2], and plain text like
     * "done" gives data as the string "{}", not an empty object.
     */
    private String buildJSSuccessCallback(String result) {
        JSONObject resultJSONObject = null;
        JSONArray resultJSONArr = null;
        try {
            resultJSONObject = new JSONObject(result);
        } catch (Exception e) {
            // do nothing
        }
        try {
            resultJSONArr = new JSONArray(result);
        } catch (JSONException e) {
            // do nothing
        }

        JSONObject json = new JSONObject();
        try {
            json.put("data", resultJSONObject == null ? resultJSONArr == null ? "{}" : resultJSONArr : resultJSONObject);
            json.put("errorCode", 0);
            json.put("msg", "ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 向weex页面发送配网结果的全局事件
     */
    private void connectDeviceFireGlobalEvent(int errorCode, String errorMsg, JSONObject json) {
        // Normalizes inputs so every event carries errorCode and data: a null json becomes an
        // empty object and a null errorMsg becomes "". errorMsg is added only when non-empty, so
        // step and success events have no errorMsg key. data is the JSON text of json, not a
        // nested object. For example (0, null, {"step":1}) fires receiveConnectResult with
        // errorCode=0 and data="{\"step\":1}".
        if (json == null) {
            json = new JSONObject();
        }
        if (errorMsg == null) {
            errorMsg = "";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", errorCode);
        if (!TextUtils.isEmpty(errorMsg)) {
            params.put("errorMsg", errorMsg);
        }
        params.put("data", json.toString());
        LogUtils.i("connectDeviceFireGlobalEvent to weex H5 : " + params.toString());
        mWXSDKInstance.fireGlobalEventCallback("receiveConnectResult", params);
    }

    /**
     * Runs only from configDevice's permission callback. It reads the Wi-Fi name and password,
     * looks up the network's capabilities from scan results before the houseId check, and then
     * starts smartConfig with the shared step callback. Every outcome, including malformed params,
     * reaches the page as a receiveConnectResult event, never through a JSCallback.
     */
    private void configOrionDevice(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String houseId = jsonObject.optString("houseId");
            final String wifiName = jsonObject.optString("wifiName");
            final String wifiPassword = jsonObject.optString("wifiPassword");
            // getCapabi returns null when wifiName is absent from the latest scan results, and
            // that null is passed to smartConfig as the capabilities argument.
            final String capabilities = getCapabi(wifiName);
            // configureType defaults to 0 when absent, which selects the MCCL branch below.
            int configureType = jsonObject.optInt("configureType");
            if (TextUtils.isEmpty(houseId)) {
                LogUtils.d(TAG, "configDevice() houseId is Empty!");
                connectDeviceFireGlobalEvent(-1, "HouseId is Empty", null);
                return;
            }

            // Built only on the first configuration; later calls skip this block and reuse the
            // existing instance.
            if (mSoundConfigStepCallback == null) {
                mSoundConfigStepCallback = new IConfigStepCallback() {
                    @Override
                    public void onStepChange(int total, int currentStep) {
                        LogUtils.d(TAG, "configDevice() onStepChange total="
                                + total + "//currentStep=" + currentStep);
                        // Collapses the SDK's progress into two page steps regardless of total. A
                        // currentStep up to 2 maps to step 1 and anything higher to step 2, so
                        // total 5 with currentStep 4 gives step 2. Step 3 is sent only by
                        // onSuccess.
                        int step = 1;
                        if (currentStep <= 2) {
                            step = 1;
                        } else {
                            step = 2;
                        }
                        connectDeviceFireGlobalEvent(0, null, getConnectDeviceJson(step, null, null, null));
                    }

                    @Override
                    public void onFaild(String errorMsg, int errorCode) {
                        LogUtils.d(TAG, "configDevice() onFaild errorMsg : " + errorMsg + ", errorCode = " + errorCode);
                        // Unlike the ICallback failures elsewhere in this class, the SDK's own
                        // errorCode is passed through to the page.
                        connectDeviceFireGlobalEvent(errorCode, errorMsg, null);
                    }

                    @Override
                    public void onSuccess(String devCode) {
                        LogUtils.d(TAG, "configDevice() onSuccess devCode = " + devCode);
                        // Success is reported as step 3 carrying devCode as applianceId plus
                        // houseId. The empty name is dropped by getConnectDeviceJson, so no
                        // applianceName key appears.
                        connectDeviceFireGlobalEvent(0, null, getConnectDeviceJson(3, devCode, "", houseId));
                    }
                };
            }

            // configureType 1 selects BLE and also sends the device mac, which is "" if absent.
            // Any other value uses MCCL without a mac.
            if (configureType == 1) {
                String mac = jsonObject.optString("mac");
                XiaomeiBoundSDK.getInstance().smartConfig(houseId, wifiName, wifiPassword, capabilities, mac,
                        SoundConfigType.BLE, mSoundConfigStepCallback);
            } else {
                XiaomeiBoundSDK.getInstance().smartConfig(houseId, wifiName, wifiPassword, capabilities,
                        SoundConfigType.MCCL, mSoundConfigStepCallback);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "configDevice() error : " + e.getMessage());
            connectDeviceFireGlobalEvent(-1, e.getMessage(), null);
        }
    }

    /**
     * Returns the capabilities string of the first scan result whose SSID equals ssid exactly;
     * TextUtils.equals is case-sensitive and null-safe. It returns null when the list is null,
     * empty or has no match. getScanResults returns the system's last scan and does not start a
     * new one, so a network missed by that scan yields null.
     */
    private String getCapabi(String ssid) {
        String capability = null;
        // WifiManager is obtained from the application context rather than the page's Activity
        // context.
        WifiManager wifiManager = (WifiManager) (mWXSDKInstance.getContext().getApplicationContext()).getSystemService(Context.WIFI_SERVICE);
        // Scan results need location permission on Android, which configDevice requests before
        // this code runs. The lint check is suppressed because this method does not check the
        // permission itself.
        @SuppressLint("MissingPermission") List<ScanResult> wifiList = wifiManager.getScanResults();
        if (wifiList != null && !wifiList.isEmpty()) {
            LogUtils.i("getCapabi scanResult size = " + wifiList.size());
            for (ScanResult scanResult : wifiList) {
                LogUtils.i("getCapabi and scResult : " + scanResult.toString());
                if (TextUtils.equals(scanResult.SSID, ssid)) {
                    capability = scanResult.capabilities;
                    break;
                }
            }
        } else {
            LogUtils.w("getCapabi and wifiManager.getScanResults() is empty");
        }
        return capability;
    }
}
