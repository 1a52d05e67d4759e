/*
 * Builds every request of the speaker SDK and hands it to RequestQueue with a request kind and a
 * listener. Most calls take one of two token-checked paths: ovsRequest puts an intent string into
 * the common request from OrionRequest, and signedRequest posts to a host path with the common
 * params, their sign, optional JSON data and extra fields. The account calls build their
 * StringRequest directly from ids and secrets held in Constant, and the account-status call starts
 * from its own request from OrionRequest. init must run before NetUtils reads the context, and
 * startConfig before any request, because the request fields read what it saves. Wrapping
 * callbacks, as in logout and mobileControlSpeakerUpdate, change stored state before passing a
 * success on.
 */
package com.sdk.orion.orion;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.h.o.OnResponseListener;
import com.h.o.RequestQueue;
import com.h.o.StringRequest;
import com.sdk.orion.bean.MyAlarmCheckBean;
import com.sdk.orion.bean.MyAlarmDelBean;
import com.sdk.orion.bean.MyAlarmDetailBean;
import com.sdk.orion.bean.MyAlarmModifyBean;
import com.sdk.orion.bean.MyAlarmSetBean;
import com.sdk.orion.bean.MyAlarmSimpleSceneDetailBean;
import com.sdk.orion.bean.MyAlarmSimpleSceneSetBean;
import com.sdk.orion.bean.SdkConfigBean;
import com.sdk.orion.bean.SkillDetailData;
import com.sdk.orion.bean.SkillListBean;
import com.sdk.orion.bean.SpeakerHistory;
import com.sdk.orion.bean.SpeakerInfo;
import com.sdk.orion.bean.SpeakerStatus;
import com.sdk.orion.bean.XiaoWeiAccountStatusBean;
import com.sdk.orion.callback.AuthorizeCallBack;
import com.sdk.orion.callback.BindLoginCallBack;
import com.sdk.orion.callback.ContentCallBack;
import com.sdk.orion.callback.DeviceDeleteCallBack;
import com.sdk.orion.callback.GetUserIDCallback;
import com.sdk.orion.callback.JsonCallback;
import com.sdk.orion.callback.LogoutCallBack;
import com.sdk.orion.callback.MobileRegisterCallBack;
import com.sdk.orion.callback.OrionRequestCallBack;
import com.sdk.orion.callback.RefreshTokenCallback;
import com.sdk.orion.callback.UploadSelectedSpeakerCallback;
import com.sdk.orion.callback.VoidCallBack;
import com.sdk.orion.callback.XiaoWeiJsonCallback;
import com.sdk.orion.utils.Action;
import com.sdk.orion.utils.Constant;
import com.sdk.orion.utils.Md5Util;
import com.sdk.orion.utils.OrionRequest;
import com.sdk.orion.utils.ParamsUtils.CommonParamsUtil;
import com.sdk.orion.utils.ParamsUtils.Slots;
import com.sdk.orion.utils.PublicMethod;
import com.sdk.orion.utils.SignUtil;
import com.sdk.orion.utils.Urls;

import java.util.List;

/**
 * The speaker client: registers the phone, keeps the user-center tokens, and sends the speaker
 * cloud's intents (speakers, alarms, scenes, skills, history, Wi-Fi config state). Every call
 * answers through its callback on the main thread; calls that need a token fail at once with 1111
 * when there is none.
 */
public class OrionClient {

    /** Request kinds, as MessengerTask reads them: the cloud's envelope, or the user center. */
    public static final int WHAT_OVS = 0;
    /**
     * getSmartHomeSdkPost also uses this kind, so its answers are handled as the user center's
     * rather than as the cloud's envelope.
     */
    public static final int WHAT_UCENTER = 1;

    /**
     * Each Action names a domain and an intent of the speaker cloud; CommonParamsUtil turns one,
     * with any slots, into the intent text a request carries. All of them pass the same third
     * argument.
     */
    public static final Action SPEAKER_LIST = new Action("BizSpeaker", "getSpeakerList", 2);
    public static final Action SPEAKER_STATUS = new Action("BizSpeaker", "getSpeakerStatus", 2);
    public static final Action SPEAKER_DELETE = new Action("BizSpeaker", "deleteSpeaker", 2);
    public static final Action SPEAKER_SELECT = new Action("BizSpeaker", "updateControlSpeaker", 2);
    public static final Action ALARM_SET = new Action("BizAlarm", "setAlarm", 2);
    public static final Action ALARM_MODIFY = new Action("BizAlarm", "modifyAlarm", 2);
    public static final Action ALARM_DELETE = new Action("BizAlarm", "deleteAlarm", 2);
    public static final Action ALARM_DETAIL = new Action("BizAlarm", "getAlarmDetail", 2);
    public static final Action SCENE_SET = new Action("BizSimpleScene", "setSimpleScene", 2);
    public static final Action SCENE_DETAIL = new Action("BizSimpleScene", "getSimpleSceneDetail", 2);
    public static final Action SCENE_CHECK_STEP = new Action("BizSimpleScene", "checkSimpleStep", 2);
    public static final Action SKILL_LIST = new Action("BizSkill", "getSkillList", 2);
    public static final Action SKILL_DETAIL = new Action("BizSkill", "getSkillDetail", 2);
    public static final Action HISTORY_LIST = new Action("BizHistory", "getQueryHistoryList", 2);
    public static final Action XIAOWEI_ACCOUNT_STATUS = new Action("BizXiaoWei", "getAccountStatus", 2);

    /**
     * Created eagerly; the single Gson below serialises every signedRequest body.
     */
    private static final OrionClient instance = new OrionClient();
    /**
     * Static, so NetUtils can read it through getOrionContext without a client reference; null
     * until init runs.
     */
    private static Context orionContext;
    private final Gson gson = new Gson();

    public static OrionClient getInstance() {
        return instance;
    }

    public static Context getOrionContext() {
        return orionContext;
    }

    public void init(Context context) {
        // The application context is preferred so the static field does not keep an Activity
        // alive; when getApplicationContext returns null, the given context is kept.
        Context app = context.getApplicationContext();
        orionContext = app == null ? context : app;
    }

    /**
     * Keeps the client ids and secrets the requests are signed and authorized with.
     */
    public void startConfig(SdkConfigBean config) {
        Constant.saveOvsClientId(config.ovsClientId);
        Constant.saveOvsSecret(config.ovsClientSecret);
        Constant.saveUClientId(config.uClientId);
        Constant.saveUSecret(config.uClientSecret);
    }

    // ---- account ----

    /**
     * Registers this phone with the speaker cloud; the callback saves the ids and fetches the user id.
     */
    public void mobileRegister(MobileRegisterCallBack callBack) {
        // The same params text is both sent and signed, so the sign always matches what goes out.
        String params = CommonParamsUtil.getParams();
        StringRequest request = new StringRequest(Urls.getHost() + Urls.MOBILE_REGISTER)
                .add("client_id", Constant.getOvsClientId())
                .add("params", params)
                .add("sign", SignUtil.createOvsSign(params));
        RequestQueue.add(WHAT_OVS, request, callBack);
    }

    public void getUserID(GetUserIDCallback callBack) {
        // Reads the mobile ids Constant holds, so it belongs after mobileRegister has stored them;
        // the user-center secret travels in the form body of this POST.
        StringRequest request = new StringRequest(Urls.getHost() + Urls.USER_ID)
                .add("client_id", Constant.getUClientId())
                .add("client_secret", Constant.getUSecret())
                .add("mobile_id", Constant.getMobileId())
                .add("mobile_device_id", Constant.getMobileDeviceId());
        RequestQueue.add(WHAT_UCENTER, request, callBack);
    }

    public void refreshToken(RefreshTokenCallback callBack) {
        // Same exchange as getRefreshToken, aimed at the token path of the current host.
        getRefreshToken(Urls.getHost() + Urls.TOKEN, callBack);
    }

    /**
     * Trades the stored refresh token for new tokens at url; the callback saves them.
     */
    public void getRefreshToken(String url, RefreshTokenCallback callBack) {
        // The refresh token is read when the call is made; after logout it is the empty string,
        // and that is still sent.
        StringRequest request = new StringRequest(url)
                .add("grant_type", "refresh_token")
                .add("refresh_token", Constant.getRefreshToken())
                .add("client_id", Constant.getUClientId())
                .add("client_secret", Constant.getUSecret());
        RequestQueue.add(WHAT_UCENTER, request, callBack);
    }

    /**
     * Authorizes the speaker client with the home account's token: asks the user center for an
     * authorize code (saved for the speaker's Wi-Fi config), then logs in with it so the tokens are
     * saved. callBack.onResponse runs once both steps have succeeded.
     */
    public void getMideaAuthorize(String mideaToken, String clientType, String clientId, String veryCode, final AuthorizeCallBack callBack) {
        // Unlike the other user-center calls, the token, client type, client id and code come from
        // the caller, not from Constant.
        StringRequest request = new StringRequest(Urls.getHost() + Urls.AUTHORIZE)
                .add("response_type", "code")
                .add("midea_token", mideaToken)
                .add("client_type", clientType)
                .add("client_id", clientId)
                .add("verify_code", veryCode);
        // Wraps callBack: a success starts bindLogin, and only bindLogin's success reaches
        // callBack.onResponse; a failure at either step goes to callBack.onFailed.
        RequestQueue.add(WHAT_UCENTER, request, new AuthorizeCallBack() {
            @Override
            public void onResponse() {
                // The code is read back from Constant rather than from the answer, so this step
                // depends on the authorize callback having stored it first.
                bindLogin(Constant.getAuthorizeCode(), new BindLoginCallBack() {
                    @Override
                    public void onResponse() {
                        callBack.onResponse();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        callBack.onFailed(code, message);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                callBack.onFailed(code, message);
            }
        });
    }

    /**
     * Trades an authorize code for tokens; the callback saves them.
     */
    public void bindLogin(String authorizeCode, BindLoginCallBack callBack) {
        // Same token path as refreshToken; only grant_type and the code field differ.
        StringRequest request = new StringRequest(Urls.getHost() + Urls.TOKEN)
                .add("grant_type", "authorization_code")
                .add("code", authorizeCode)
                .add("client_id", Constant.getUClientId())
                .add("client_secret", Constant.getUSecret());
        RequestQueue.add(WHAT_UCENTER, request, callBack);
    }

    /**
     * Logs the phone out; on success the stored tokens are dropped.
     */
    public void logout(final String mobileId, final String deviceId, final LogoutCallBack callBack) {
        // No JSON body is sent; the two ids travel as the extra fields mobile_id and deviceid.
        signedRequest(Urls.MOBILE_LOGOUT, null, new LogoutCallBack() {
            @Override
            public void onResponse() {
                // Tokens are cleared only on a confirmed logout, so a failed logout leaves them
                // stored.
                Constant.saveAccessToken("");
                Constant.saveRefreshToken("");
                Constant.saveExpiresIn(0L);
                callBack.onResponse();
            }

            @Override
            public void onFailed(int code, String message) {
                callBack.onFailed(code, message);
            }
        }, "mobile_id", mobileId, "deviceid", deviceId);
    }

    /**
     * The key that ties this phone's Wi-Fi config run to the speaker: the speaker gets the authorize
     * code and the run's random code (type), and both sides hash the two the same way.
     */
    public String generateRequestKey(Context context, int type) {
        // The key depends only on the stored authorize code and type: a code abc and type 7 give
        // the MD5 of "abc&7".
        return Md5Util.getStringMd5(Constant.getAuthorizeCode() + "&" + type);
    }

    // ---- speakers ----

    public void getSpeakerList(JsonCallback<List<SpeakerInfo>> callback) {
        // No slots: the intent carries only the action.
        ovsRequest(CommonParamsUtil.getIntent(SPEAKER_LIST), callback);
    }

    public void getSpeakerStatus(String speakerDeviceId, JsonCallback<SpeakerStatus> callback) {
        ovsRequest(CommonParamsUtil.getIntent(SPEAKER_STATUS, slot("speaker_device_id", speakerDeviceId)), callback);
    }

    public void speakerDelete(String speakerId, String speakerDeviceId, DeviceDeleteCallBack callBack) {
        // slot() starts the object with one key; further keys are added to the same object.
        JsonObject slot = slot("speaker_id", speakerId);
        slot.addProperty("speaker_device_id", speakerDeviceId);
        ovsRequest(CommonParamsUtil.getIntent(SPEAKER_DELETE, slot), callBack);
    }

    /**
     * Makes speakerInfo the speaker this phone controls; on success its ids are kept (Constant).
     */
    public void mobileControlSpeakerUpdate(SpeakerInfo speakerInfo, final UploadSelectedSpeakerCallback callBack) {
        // The speaker is staged before the request, and saveSpeakerInfo runs only in the success
        // branch below.
        Constant.saveTempSpeakerInfo(speakerInfo);
        JsonObject slot = slot("speaker_id", speakerInfo.speakerId);
        slot.addProperty("speaker_device_id", speakerInfo.speakerDeviceId);
        slot.addProperty("mobile_id", Constant.getMobileId());
        ovsRequest(CommonParamsUtil.getIntent(SPEAKER_SELECT, slot), new UploadSelectedSpeakerCallback() {
            @Override
            public void onResponse() {
                Constant.saveSpeakerInfo();
                callBack.onResponse();
            }

            @Override
            public void onFailed(int code, String message) {
                callBack.onFailed(code, message);
            }
        });
    }

    /**
     * All five values go in one slot object: timestamp and size as numbers, end_time as a long,
     * start_time as text.
     */
    public void getQueryHistoryList(int timestamp, int size, long endTimes, String startTime, String speakerDeviceId, JsonCallback<SpeakerHistory> callback) {
        JsonObject slot = slot("speaker_device_id", speakerDeviceId);
        slot.addProperty("timestamp", timestamp);
        slot.addProperty("size", size);
        slot.addProperty("end_time", endTimes);
        slot.addProperty("start_time", startTime);
        ovsRequest(CommonParamsUtil.getIntent(HISTORY_LIST, slot), callback);
    }

    // ---- skills ----

    public void getSkillList(JsonCallback<List<SkillListBean>> callback) {
        // The speaker id is read from Constant, not taken as a parameter, so the list is for the
        // currently stored speaker.
        ovsRequest(CommonParamsUtil.getIntent(SKILL_LIST, slot("speaker_device_id", Constant.getSpeakerDeviceId())), callback);
    }

    public void getSkillDetail(String skillId, int timestamp, JsonCallback<List<SkillDetailData>> callback) {
        JsonObject slot = slot("skill_id", skillId);
        slot.addProperty("timestamp", timestamp);
        ovsRequest(CommonParamsUtil.getIntent(SKILL_DETAIL, slot), callback);
    }

    // ---- alarms and scenes ----

    public void setAlarm(Slots.AlarmSet alarmSet, JsonCallback<MyAlarmSetBean> callback) {
        // Set and modify send the same AlarmSet shape, serialised as the slot object, under
        // different intent names.
        ovsRequest(CommonParamsUtil.getIntentObject(ALARM_SET, alarmSet), callback);
    }

    public void modifyAlarm(Slots.AlarmSet alarmSet, JsonCallback<MyAlarmModifyBean> callback) {
        ovsRequest(CommonParamsUtil.getIntentObject(ALARM_MODIFY, alarmSet), callback);
    }

    public void deleteAlarm(int scheduleId, JsonCallback<MyAlarmDelBean> callback) {
        // The Number overload of slot keeps schedule_id numeric in the JSON.
        ovsRequest(CommonParamsUtil.getIntent(ALARM_DELETE, slot("schedule_id", scheduleId)), callback);
    }

    public void getAlarmDetail(int scheduleId, JsonCallback<MyAlarmDetailBean> callback) {
        ovsRequest(CommonParamsUtil.getIntent(ALARM_DETAIL, slot("schedule_id", scheduleId)), callback);
    }

    public void setSimpleScene(List<Slots.SimpleScene> scenes, JsonCallback<MyAlarmSimpleSceneSetBean> callback) {
        // The scene list itself becomes the slots, through the list variant.
        ovsRequest(CommonParamsUtil.getIntentList(SCENE_SET, scenes), callback);
    }

    public void simpleSceneDetail(int sceneId, JsonCallback<MyAlarmSimpleSceneDetailBean> callback) {
        ovsRequest(CommonParamsUtil.getIntent(SCENE_DETAIL, slot("scene_id", sceneId)), callback);
    }

    public void checkSimpleStep(Slots.CheckSimpleStep step, JsonCallback<MyAlarmCheckBean> callback) {
        ovsRequest(CommonParamsUtil.getIntentObject(SCENE_CHECK_STEP, step), callback);
    }

    // ---- free-form intents and paths ----

    /**
     * Sends action with params (JSON text) as its slots.
     */
    public void requestParamsString(String params, Action action, JsonCallback<String> callback) {
        // The caller picks both the action and the slots; the answer is parsed by whatever
        // JsonCallback is passed.
        ovsRequest(CommonParamsUtil.getIntentString(action, params), callback);
    }

    /**
     * Sends action with the object (or list) params as its slots.
     */
    public void requestParamsList(Object params, Action action, JsonCallback<String> callback) {
        // Same as requestParamsString, but the slots are serialised from an object or a list.
        ovsRequest(CommonParamsUtil.getIntentList(action, params), callback);
    }

    /**
     * Posts body to a Wi-Fi config path (e.g. "/Wifi/setInfo"); the answer is the cloud's envelope.
     */
    public void getConnectRequest(String path, Object body, VoidCallBack callBack) {
        // Both overloads post with the cloud-envelope kind; they differ only in how the callback
        // reads the answer.
        signedRequest(path, body, callBack);
    }

    public void getConnectRequest(String path, Object body, JsonCallback<?> callback) {
        signedRequest(path, body, callback);
    }

    /**
     * Posts body to a smart-home path (e.g. "/SmartHome/shEquipRename"); the answer is the content
     * envelope.
     */
    public void getSmartHomeSdkPost(String path, Object body, ContentCallBack<String> callBack) {
        // The only caller that passes WHAT_UCENTER to signedRequest.
        signedRequest(WHAT_UCENTER, path, body, callBack);
    }

    public void getXiaoWeiAccountStatus(final XiaoWeiJsonCallback<XiaoWeiAccountStatusBean> callback) {
        // Starts from OrionRequest's own base request instead of the common one; the intent field
        // is added to it here.
        OrionRequest.getXiaoWeiRequest(new OrionRequestCallBack() {
            @Override
            public void onResponse(StringRequest request) {
                request.add("intent", CommonParamsUtil.getIntent(XIAOWEI_ACCOUNT_STATUS));
                RequestQueue.add(WHAT_OVS, request, callback);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    // ---- plumbing ----

    private static JsonObject slot(String key, String value) {
        JsonObject slot = new JsonObject();
        slot.addProperty(key, value);
        return slot;
    }

    /**
     * Numeric twin of the String slot; ints and longs stay numbers in the JSON.
     */
    private static JsonObject slot(String key, Number value) {
        JsonObject slot = new JsonObject();
        slot.addProperty(key, value);
        return slot;
    }

    /**
     * Sends an intent through the cloud's common request (token checked or refreshed first).
     */
    @SuppressWarnings("rawtypes")
    private void ovsRequest(final String intent, final OnResponseListener listener) {
        // Building waits until OrionRequest has a token-carrying request; a failure there goes
        // straight to listener.onFailed, so RequestQueue is never reached and no onRequest or
        // onStart runs.
        OrionRequest.getOvsCommonRequest(new OrionRequestCallBack() {
            @Override
            public void onResponse(StringRequest request) {
                // add returns the same request, so the intent field is appended after whatever
                // fields OrionRequest put in.
                RequestQueue.add(WHAT_OVS, request.add("intent", intent), listener);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private void signedRequest(String path, Object body, OnResponseListener listener, String... fields) {
        // Defaults to the cloud-envelope kind; the field pairs pass through unchanged.
        signedRequest(WHAT_OVS, path, body, listener, fields);
    }

    /**
     * Posts to a path of the cloud with the common params and their sign, body as JSON in "data",
     * and any extra name/value fields (token checked or refreshed first).
     */
    @SuppressWarnings("rawtypes")
    private void signedRequest(final int what, String path, final Object body, final OnResponseListener listener, final String... fields) {
        // getUCenterRequest supplies the token-carrying request for the full URL; everything below
        // is added on top of it.
        OrionRequest.getUCenterRequest(Urls.getHost() + path, new OrionRequestCallBack() {
            @Override
            public void onResponse(StringRequest request) {
                // params is built when the token request is ready, not when the public call was
                // made, and is signed from that same text.
                String params = CommonParamsUtil.getParams();
                request.add("sign", SignUtil.createOvsSign(params)).add("params", params);
                // A null body sends no data field at all, as in logout.
                if (body != null) {
                    request.add("data", gson.toJson(body));
                }
                // Fields are read as name/value pairs, and with an odd count the last name is left
                // out; ("mobile_id", m, "deviceid", d) adds two fields, at i = 0 and i = 2.
                for (int i = 0; i + 1 < fields.length; i += 2) {
                    request.add(fields[i], fields[i + 1]);
                }
                RequestQueue.add(what, request, listener);
            }

            @Override
            public void onFailed(int code, String message) {
                // Same failure path as ovsRequest: the listener hears only onFailed.
                listener.onFailed(code, message);
            }
        });
    }
}
