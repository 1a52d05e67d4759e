/*
 * Sends requests to a gateway HTTP service under the "v2/b2bgateway" path and wraps the replies.
 * Each request method fills parameter maps and passes them to getParams, which builds the body: a
 * msgId, then header fields at the top level, then payload fields nested as a JSON "data" object.
 * Blocking methods return the reply Bundle wrapped in PostResult, and asynchronous ones report
 * through MSmartDataCallback. The constructor calls initialize, which loads the user manager that
 * getParams reads, so the adapter must be built this way before any request is sent. Device
 * commands go through the transport overloads, and the nested event classes carry session, login
 * and result data.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.branoro.msmartsdk.access.HttpRequestHelper;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.GWSubDeviceBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserSessionGet;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserSessionUpdate;
import com.branoro.msmartsdk.b2blibs.gateway.http.DefenceSwitch;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewaySLKAdapter extends BaseSLKAdapter {

    public static final String TAG = "GatewaySLKAdapter";

    /**
     * Timeouts are in milliseconds: 10,000 ms (10 s) here and 60,000 ms (60 s) below.
     */
    public static final int TIMEOUT_SHORT = 1000 * 10;
    public static final int TIMEOUT_LONG = 1000 * 60;

    /**
     * Set by initialize and read by getParams for every msgId and by loginWithSession; it stays
     * null until initialize has run.
     */
    public MSmartUserManager mSmartUserManager;

    public GatewaySLKAdapter() {
        initialize();
    }

    /**
     * Builds the body in a fixed order: msgId first, then head entries, then the data object. For
     * example, head {topic:"/scene/exe", applianceid:"A1"} with data {sceneID:5} gives {msgId:"…",
     * topic:"/scene/exe", applianceid:"A1", data:{"sceneID":5}}. A null paramsData adds no "data"
     * key, while an empty map adds "data":{}. The transport(applianceId, topic) and
     * setDefenceEnabled calls depend on that difference.
     */
    private HashMap<String, Object> getParams(HashMap<String, Object> paramsHead, HashMap<String, Object> paramsData) {
        HashMap<String, Object> params = new HashMap<>();
        // The msgId joins the current time, cast to int, with the user manager's user ID. Two
        // calls in the same millisecond by the same user therefore get the same msgId.
        String msgId = String.format("%s%s", (int) System.currentTimeMillis(), mSmartUserManager.getUserID());
        params.put("msgId", msgId);
        // The head is merged after msgId, so a head entry named "msgId" would replace the
        // generated one.
        if (paramsHead != null) {
            params.putAll(paramsHead);
        }
        if (paramsData != null) {
            // The "data" key is only set after the whole loop succeeds. If any JSONObject.put
            // throws, the stack trace is printed and the body has no "data" at all, not even the
            // entries already copied.
            try {
                JSONObject jsonObject = new JSONObject();
                for(Map.Entry<String, Object> entry : paramsData.entrySet()) {
                    jsonObject.put(entry.getKey().toString(), entry.getValue());
                }
                params.put("data", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Returns the versionName from the package manager, or "" if the app's own package is not
     * found; the failure is logged, not thrown.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            LogUtils.d(TAG, "versionCode =============" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getVersionName exception:" + e.getMessage());
        }
        return versionName;    }

    /**
     * Blocking call that sends a fixed version code "4.0.0" and houseId "all" inside the data
     * object, with app ID and client type added by the helper. Any exception from the helper's
     * synchronous execution reaches the caller.
     */
    public PostResult checkThirdPlugin(Context context) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("currentVersionCode", "4.0.0");
        params.put("houseId", "all");

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "app/all/update/check")
                .setMethod((byte) 1)
                .setAppIdRequired(true)
                .setNeedClientType(true)
                .setBodyData(getParams(null, params))
                .build()
                .executeSync();
        // PostResult reads the success flag, the raw reply and the error from the returned Bundle.
        return new PostResult(data);
    }

    /**
     * Blocking call with no session that can wait up to 50 s. The syncid body field is
     * AES-encrypted with the app key before sending, and the syncid field of the reply is
     * decrypted with the same key.
     */
    public PostResult confirmLoginReturn(String syncId) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("syncid", syncId);

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "sync/app/user/confirm/return")
                .setMethod((byte) 1)
                .setSessionRequired(false)
                .setAppIdRequired(true)
                .setRequestTimeout(1000 * 50)
                .setBodyData(getParams(null, params))
                .addBodyDataAESEncodeWithAppKey("syncid")
                .addAESDecodeWithAppKey("syncid")
                .build()
                .executeSync();
        return new PostResult(data);
    }

    /**
     * Fire-and-forget scene run: topic and applianceid go in the header and sceneID goes in the
     * data, all sent to the "transport" path with a session and a 10 s timeout. The result is only
     * logged, so callers that need the outcome must use the overload that takes
     * OnExecuteSceneCallBack.
     */
    public void executeScene(int sceneId, String applianceId) {
        HashMap<String, Object> paramsHead = new HashMap<>();
        paramsHead.put("topic", "/scene/exe");
        paramsHead.put("applianceid", applianceId);
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("sceneID", sceneId);

        new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "transport")
                .setMethod((byte) 1)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(true)
                .setBodyData(getParams(paramsHead, paramsData))
                .build()
                .executeAsync(new MSmartDataCallback<String>() {
                    @Override
                    public void onError(MSmartErrorMessage errorMsg) {
                        LogUtils.e(TAG, String.format("execute scene failed : %s", errorMsg.toString()));
                    }

                    @Override
                    public void onComplete(String data) {
                        LogUtils.i(TAG, "execute scene success");
                    }
                });
    }

    /**
     * Builds one endlist entry per EndList as {"endpoint":e,"event":{...}}, adding OnOff only when
     * getOnOff() is not -1. For example, endpoint 1 with onOff 1 and endpoint 2 with -1 give
     * [{"endpoint":1,"event":{"OnOff":1}},{"endpoint":2,"event":{}}]. An empty list sends
     * "endlist":[], and a null list throws NullPointerException in the loop.
     */
    public PostResult executeSubDeviceControl(String applianceId , String nodeid, List<GWSubDeviceBean.EndList> endlist) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("nodeid", nodeid);
        JSONArray jsonArray = new JSONArray();
        for (GWSubDeviceBean.EndList endList1:endlist) {
            JSONObject jsonObject = new JSONObject();
            JSONObject event = new JSONObject();
            // A JSONException here is only printed, and the partly filled entry is still appended
            // to the array.
            try {
                jsonObject.put("endpoint",endList1.getEndPoint());
                if (endList1.getOnOff()!=-1){
                    event.put("OnOff", endList1.getOnOff());
                }
                jsonObject.put("event", event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        params.put("endlist", jsonArray);
        // nodeid and endlist become the data object, and the topic and applianceid become header
        // fields, through the three-argument transport.
        return transport(applianceId, "/subdevice/control", params);
    }

    /**
     * houseid travels as a top-level field while domain_id is nested under data.
     */
    public PostResult getDomainDeviceList(String domainId, String houseId) throws Exception {
        HashMap<String, Object> paramsHead = new HashMap<>();
        paramsHead.put("houseid", houseId);
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("domain_id", domainId);

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "domain/get_device")
                .setMethod((byte) 1)
                .setBodyData(getParams(paramsHead, paramsData))
                .build()
                .executeSync();
        return new PostResult(data);

    }

    /**
     * houseid is a top-level field, and with null data the body has no "data" key.
     */
    public PostResult getDomainList(String houseid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("houseid", houseid);

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "sl/home/domain/list")
                .setMethod((byte) 1)
                .setBodyData(getParams(params, null))
                .build()
                .executeSync();
        return new PostResult(data);

    }

    /**
     * The body holds only the generated msgId, since both maps are null.
     */
    public PostResult getFamilyList() throws Exception {

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "house/list")
                .setMethod((byte) 1)
                .setBodyData(getParams(null, null))
                .build()
                .executeSync();
        return new PostResult(data);
    }

    /**
     * Unlike getDomainList, houseid is nested under data here rather than sent at the top level.
     */
    public PostResult getGateway(String houseid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("houseid", houseid);

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "gateway/info")
                .setMethod((byte) 1)
                .setBodyData(getParams(null, params))
                .build()
                .executeSync();
        return new PostResult(data);

    }

    /**
     * Joins the full millisecond time with the user ID taken from SDKContext rather than from the
     * user manager. The long is not cast to int as it is in getParams, so the two ID formats
     * differ.
     */
    public synchronized String getMsgID() {
        return System.currentTimeMillis() + SDKContext.getInstance().getUserID();
    }

    /**
     * stype and applianceid both go at the top level of the body, with no data object.
     */
    public PostResult getSceneList(String applianceId, int stype) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("stype", stype);
        params.put("applianceid", applianceId);

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "scene/list")
                .setMethod((byte) 1)
                .setBodyData(getParams(params, null))
                .build()
                .executeSync();
        return new PostResult(data);

    }

    /**
     * Asynchronous and needs no session: syncid, macid and otherid are AES-encrypted with the app
     * key in the body, and syncid and sessionid are decrypted in the reply. The method returns
     * before the reply arrives, and the caller gets no result.
     */
    public void getSession(String syncId, String macId, String otherId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("syncid", syncId);
        params.put("macid", otherId);
        params.put("otherid", macId);

        new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "sync/app/user/session/get")
                .setMethod((byte) 1)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(false)
                .setAppIdRequired(true)
                .setBodyData(getParams(null, params))
                .addBodyDataAESEncodeWithAppKey("syncid", "macid", "otherid")
                .addAESDecodeWithAppKey("syncid", "sessionid")
                .build()
                .executeAsync(new MSmartDataCallback<String>() {
                    @Override
                    public void onError(MSmartErrorMessage errorMsg) {
                    }

                    @Override
                    public void onComplete(String data) {
                        // A reply that fails to parse is logged with the exception message and
                        // does not reach the caller.
                        try {
                            AppUserSessionGet response = new JsonResolverB2B<>(AppUserSessionGet.class)
                                    .resolverHttpRespData(data);
                        } catch (Exception e) {
                            LogUtils.e(TAG, e.getMessage());
                        }
                    }
                });
    }

    /**
     * applianceid goes at the top level with no data object.
     */
    public PostResult getSubDeviceList(String applianceId) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("applianceid", applianceId);

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "subdevice/list")
                .setMethod((byte) 1)
                .setBodyData(getParams(params, null))
                .build()
                .executeSync();
        return new PostResult(data);
    }


    /**
     * Requests status through transport with nodeid, modelid and the string "1" under data, and
     * the topic "/subdevice/get_status" in the header.
     */
    public PostResult getSubDeviceStatus(String applianceId , String nodeid,String modelid) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("nodeid", nodeid);
        params.put("modelid", modelid);
        params.put("status", "1");
        return transport(applianceId, "/subdevice/get_status", params);


    }


    /**
     * Blocking call with no session: macid and otherid are encrypted with the app key, and syncid
     * in the reply is decrypted.
     */
    public PostResult getSyncId( String macId, String otherId) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("macid", macId);
        params.put("otherid", otherId);

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "sync/app/user/id/get")
                .setMethod((byte) 1)
                .setSessionRequired(false)
                .setAppIdRequired(true)
                .setBodyData(getParams(null, params))
                .addBodyDataAESEncodeWithAppKey("macid", "otherid")
                .addAESDecodeWithAppKey("syncid")
                .build()
                .executeSync();
        return new PostResult(data);
    }

    @Override
    public void initialize() {
        // The base class is initialized first, and the user manager is looked up afterwards.
        super.initialize();
        // Looked up by the key "user_manager". If the registered manager is not an
        // MSmartUserManager, the cast throws ClassCastException.
        mSmartUserManager = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager("user_manager");
    }

    /**
     * Hands sessionId, syncId and accessToken to the user manager and returns at once. The login
     * result is only logged, never returned.
     */
    public void loginWithSession(String userId, String sessionId, String syncId, String accessToken) {
        mSmartUserManager.loginWithSession(sessionId, syncId, accessToken, new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.i(TAG, "login with session success !");
            }

            @Override
            public void onError(MSmartErrorMessage errorMsg) {
                LogUtils.e(TAG, String.format("login with session failed :%s", errorMsg.toString()));
            }
        });
    }

    /**
     * Only logs the kicked-out flag; no other state changes.
     */
    public void logout(boolean isKickedOut) {
        LogUtils.d(TAG, String.format("logout: isKickedOut = %s", isKickedOut));
    }

    @Override
    public void onSDKEventNotify(MSmartEvent event) {

    }

    public void onEvent(UpdateSessionCallBackEvent event) {
    }

    /**
     * Sends switch "on" or "off" together with applianceid in the header. The empty paramsData map
     * makes the body carry "data":{}. The reply is parsed asynchronously, and the caller is not
     * told the result.
     */
    public void setDefenceEnabled(String applianceId, boolean isEnabled) {
        HashMap<String, Object> paramsHead = new HashMap<>();
        paramsHead.put("switch", isEnabled ? "on" : "off");
        paramsHead.put("applianceid", applianceId);
        paramsHead.put("defenceid", "defenceid");
        HashMap<String, Object> paramsData = new HashMap<>();
        new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "defence/switch")
                .setMethod((byte) 1)
                .setBodyData(getParams(paramsHead, paramsData))
                .build()
                .executeAsync(new MSmartDataCallback<String>() {
                    @Override
                    public void onError(MSmartErrorMessage errorMsg) {
                    }

                    @Override
                    public void onComplete(String data) {
                        try {
                            DefenceSwitch response = new JsonResolverB2B<>(DefenceSwitch.class)
                                    .resolverHttpRespData(data);
                        } catch (Exception e) {
                            LogUtils.e(TAG, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Controls a single endpoint and sends either OnOff or Level, never both. onoff=0 gives
     * {"endpoint":3,"event":{"OnOff":0}} and ignores level, while onoff=-1 with level=50 gives
     * {"event":{"Level":50}}.
     */
    public PostResult setSubDeviceControl(String applianceId , String nodeid, int endpoint,int onoff, int level) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("nodeid", nodeid);
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject event = new JSONObject();
        try {
            jsonObject.put("endpoint", endpoint);
            if (onoff!=-1){
                event.put("OnOff", onoff);
            }else {
                event.put("Level",level);
            }
            jsonObject.put("event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);
        params.put("endlist", jsonArray);
        return transport(applianceId, "/subdevice/control", params);
    }

    /**
     * Sends topic and applianceid in the header with an empty map as data, so the body always
     * contains "data":{}.
     */
    public PostResult transport(String applianceId, String topic) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("topic", topic);
        params.put("applianceid", applianceId);

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "transport")
                .setMethod((byte) 1)
                .setBodyData(getParams(params, new HashMap<String, Object>()))
                .build()
                .executeSync();
        return new PostResult(data);
    }

    /**
     * Needs a session, and the given sessionId is set explicitly. syncid in the body is encrypted
     * with the caller's dataKey, while the reply's syncid and sessionid are decrypted with the app
     * key. userid is sent unencrypted.
     */
    public void updateSession(String syncId, String sessionId, String userId, String dataKey) {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("syncid", syncId);
        paramsData.put("userid", userId);

        new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "sync/app/user/session/update")
                .setMethod((byte) 1)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(true)
                .setSession(sessionId)
                .setAppIdRequired(true)
                .setBodyData(getParams(null, paramsData))
                .setDataKey(dataKey)
                .addBodyDataAESEncodeWithDataKey("syncid")
                .addAESDecodeWithAppKey("syncid", "sessionid")
                .build()
                .executeAsync(new MSmartDataCallback<String>() {
                    @Override
                    public void onError(MSmartErrorMessage errorMsg) {
                    }

                    @Override
                    public void onComplete(String data) {
                        try {
                            AppUserSessionUpdate response = new JsonResolverB2B<>(AppUserSessionUpdate.class)
                                    .resolverHttpRespData(data);
                        } catch (Exception e) {
                            LogUtils.e(TAG, e.getMessage());
                        }
                    }
                });
    }

    /**
     * params becomes the data object, so passing null leaves out "data" and passing an empty map
     * sends "data":{}.
     */
    public PostResult transport(String applianceId, String topic, HashMap<String, Object> params) throws Exception {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("topic", topic);
        paramsData.put("applianceid", applianceId);

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "transport")
                .setMethod((byte) 1)
                .setBodyData(getParams(paramsData, params))
                .build()
                .executeSync();
        return new PostResult(data);
    }

    /**
     * Same request as the fire-and-forget executeScene, but it reports back. Errors are turned
     * into an Error carrying the SDK error code, sub code and message, and success calls
     * onComplete with no data. A null callBack throws only when the reply arrives.
     */
    public void executeScene(int sceneId, String applianceId, GatewayVM.OnExecuteSceneCallBack callBack) {
        HashMap<String, Object> paramsHead = new HashMap<>();
        paramsHead.put("topic", "/scene/exe");
        paramsHead.put("applianceid", applianceId);
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("sceneID", sceneId);

        new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "transport")
                .setMethod((byte) 1)
                .setRequestTimeout(TIMEOUT_SHORT)
                .setSessionRequired(true)
                .setBodyData(getParams(paramsHead, paramsData))
                .build()
                .executeAsync(new MSmartDataCallback<String>() {
                    @Override
                    public void onError(MSmartErrorMessage errorMsg) {
                        LogUtils.e(TAG, String.format("execute scene failed : %s", errorMsg.toString()));
                        callBack.onError(new com.branoro.msmartsdk.b2blibs.common.Error(errorMsg.getErrorCode(),
                                errorMsg.getSubErrorCode(), errorMsg.getErrorMessage()));
                    }

                    @Override
                    public void onComplete(String data) {
                        LogUtils.i(TAG, "execute scene success");
                        callBack.onComplete();
                    }
                });
    }

    /**
     * Sends only the topic in the header, with no applianceid.
     */
    public PostResult transport(String topic, HashMap<String, Object> params) throws Exception {
        HashMap<String, Object> paramsData = new HashMap<>();
        paramsData.put("topic", topic);

        Bundle data = new HttpRequestHelper(SDKContext.getInstance().getHost(),
                SDKContext.getInstance().getPort(),
                "v2/b2bgateway", "transport")
                .setMethod((byte) 1)
                .setBodyData(getParams(paramsData, params))
                .build()
                .executeSync();
        return new PostResult(data);
    }

    /**
     * An inner (non-static) class, so it can only be created through an adapter instance. The
     * success constructor fills the four fields, and the failure constructor passes status and
     * message and leaves all four null.
     */
    public class UpdateSessionCallBackEvent extends BaseAsyncCallBackEvent {
        public String sessionId;
        public String userId;
        public String syncId;
        public String accessToken;

        public UpdateSessionCallBackEvent(String sessionId, String userId, String syncId, String accessToken) {
            super(0L);
            this.sessionId = sessionId;
            this.userId = userId;
            this.syncId = syncId;
            this.accessToken = accessToken;
        }

        public UpdateSessionCallBackEvent(int status, String msg) {
            super(status, msg, 0L);
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getUserId() {
            return userId;
        }

        public String getSyncId() {
            return syncId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public String toString() {
            return "UpdateSessionCallBackEvent{" +
                    " sessionId='" + sessionId + "'" +
                    " |  userId='" + userId + "'" +
                    " |  syncId='" + syncId + "'" +
                    " |  accessToken='" + accessToken + "'" +
                    " |  this=" + super.toString() + "}";
        }
    }

    /**
     * Has the same shape and constructor order as UpdateSessionCallBackEvent. The failure form
     * leaves the session, user, sync and token fields null.
     */
    public class GetSessionCallBackEvent extends BaseAsyncCallBackEvent {
        public String sessionId;
        public String userId;
        public String syncId;
        public String accessToken;

        public GetSessionCallBackEvent(String sessionId, String userId, String syncId, String accessToken) {
            super(0L);
            this.sessionId = sessionId;
            this.userId = userId;
            this.syncId = syncId;
            this.accessToken = accessToken;
        }

        public GetSessionCallBackEvent(int status, String msg) {
            super(status, msg, 0L);
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getUserId() {
            return userId;
        }

        public String getSyncId() {
            return syncId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        @Override
        public String toString() {
            return "GetSessionCallBackEvent{" +
                    " sessionId='" + sessionId + "'" +
                    " |  userId='" + userId + "'" +
                    " |  syncId='" + syncId + "'" +
                    " |  accessToken='" + accessToken + "'" +
                    " |  this=" + super.toString() + "}";
        }
    }

    /**
     * Static, so it can be created without an adapter instance, unlike the inner event classes.
     */
    public static class NotifyLogoutEvent {
        public boolean isKickedOut;

        public NotifyLogoutEvent(boolean isKickedOut) {
            this.isKickedOut = isKickedOut;
        }

        public boolean isKickedOut() {
            return isKickedOut;
        }

        @Override
        public String toString() {
            // super.toString() here is Object's, so the text ends with the class name and hash
            // code.
            return "NotifyLogoutEvent{" +
                    " isKickedOut=" + isKickedOut +
                    " |  this=" + super.toString() + "}";
        }
    }


    /**
     * Its constructor takes syncId, sessionId, accessToken, userId in that order, which differs
     * from the sessionId-first order of the session events; swapping the arguments would silently
     * mix up the fields.
     */
    public class LoginCallBackEvent extends BaseAsyncCallBackEvent {
        public String mSyncId;
        public String mSessionId;
        public String mAccessToken;
        public String mUserId;

        public LoginCallBackEvent(String syncId, String sessionId, String accessToken, String userId) {
            super(0L);
            this.mSyncId = syncId;
            this.mSessionId = sessionId;
            this.mAccessToken = accessToken;
            this.mUserId = userId;
        }

        public LoginCallBackEvent(int status, String msg) {
            super(status, msg, 0L);
        }

        public String getSessionId() {
            return mSessionId;
        }

        public String getUserId() {
            return mUserId;
        }

        public String getSyncId() {
            return mSyncId;
        }

        public String getAccessToken() {
            return mAccessToken;
        }

        @Override
        public String toString() {
            return "LoginCallBackEvent{" +
                    " mSyncId='" + mSyncId + "'" +
                    " |  mSessionId='" + mSessionId + "'" +
                    " |  mAccessToken='" + mAccessToken + "'" +
                    " |  mUserId='" + mUserId + "'" +
                    " |  this=" + super.toString() + "}";
        }
    }

    /**
     * Carries no payload, only the status or message passed to the base class.
     */
    public class SetGatewayEnabledCallBackEvent extends BaseAsyncCallBackEvent {

        public SetGatewayEnabledCallBackEvent() {
            super(0L);
        }

        public SetGatewayEnabledCallBackEvent(int status, String msg) {
            super(status, msg, 0L);
        }

    }

    /**
     * Also carries no payload; success and failure differ only in the base-class arguments.
     */
    public class ExecuteSceneCallBackEvent extends BaseAsyncCallBackEvent {

        public ExecuteSceneCallBackEvent() {
            super(0L);
        }

        public ExecuteSceneCallBackEvent(int status, String msg) {
            super(status, msg, 0L);
        }

    }

    /**
     * Converts a reply Bundle from the helper into fields. A Bundle without "is_success" counts as
     * failure, because Bundle.getBoolean defaults to false.
     */
    public static class PostResult {
        public boolean isSuccess;
        public String rawData;
        public com.branoro.msmartsdk.b2blibs.common.Error error;

        public PostResult(Bundle data) {
            isSuccess = data.getBoolean("is_success");
            rawData = data.getString("raw_data");
            // error is built only on failure and stays null on success, so callers should check
            // isSuccess before reading it.
            error = isSuccess ? null : ErrorCode.createError((MSmartErrorMessage)data.getSerializable("error"));
        }

        public com.branoro.msmartsdk.b2blibs.common.Error getError() {
            return error;
        }

        public String getRawData() {
            return rawData;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        @Override
        public String toString() {
            return "PostResult{" +
                    " rawData='" + rawData + "'" +
                    " |  error=" + error +
                    " |  isSuccess=" + isSuccess +
                    " |  this=" + super.toString() + "}";
        }
    }
}
