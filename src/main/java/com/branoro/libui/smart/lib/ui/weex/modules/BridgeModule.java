/*
 * Exposes native Android features to Weex pages. Each @JSMethod entry answers through JSCallback
 * objects or through global events on mWXSDKInstance. Server calls go through RetrofitManager's
 * API service on RxJava, and their subscriptions are added to mCompositeDisposable. Gateway
 * commands are published on the shared MQTT client, and their message ids are kept in
 * mqttMessageIdList. Pairing starts in connectDevice, which records mConfigDeviceType (and, for
 * gateways, mConfigType) so that resumeConnectDevice and cancleConfigureNetwork can later act on
 * the same flow; progress arrives as receiveConnectResult events. onActivityDestroy disposes
 * subscriptions, drops pending MQTT messages, unregisters UDP listeners and releases the Wi-Fi
 * multicast lock that pairing and UDP work take.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.base.MSmartInternalException;
import com.branoro.basecore.ai.b2b.core.model.DeviceCacheManager;
import com.branoro.basecore.ai.b2b.core.model.DeviceModelManager;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.model.PreferencesManager;
import com.branoro.basecore.ai.b2b.core.model.exception.APPInternalException;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.basecore.ai.b2b.core.scan.ScanCallback;
import com.branoro.basecore.ai.b2b.core.util.AppUtils;
import com.branoro.basecore.ai.b2b.core.util.DeviceUtils;
import com.branoro.basecore.ai.b2b.core.util.JsonUtils;
import com.branoro.basecore.ai.b2b.core.util.NetUtils;
import com.branoro.basecore.ai.b2b.core.util.NetworkUtils;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.basecore.ai.b2b.core.util.WifiUtil;
import com.branoro.basecore.ai.b2b.core.util.wifiutils.LocationUtils;
import com.branoro.ezcamera.HkNet.HKHttpClient;
import com.branoro.ezcamera.helper.EzCameraManager;
import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.config.ConfigType;
import com.branoro.iot.sdk.config.DeviceConfigParams;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.config.kl.DeviceKLConfigParams;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.lorreno.business.LCHttpDataApi;
import com.branoro.libui.smart.lib.ui.dialog.CommonDialog;
import com.branoro.libui.smart.lib.ui.fragment.DialogSelectFragment;
import com.branoro.libui.smart.lib.ui.location.UserLocationHelper;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.libui.smart.lib.ui.utils.RxPermissionsUtils;
import com.branoro.libui.smart.lib.ui.weex.WXActivityManager;
import com.branoro.libui.smart.lib.ui.weex.WXBaseActivity;
import com.branoro.libui.smart.lib.ui.weex.WXEntryActivity;
import com.branoro.libui.smart.lib.ui.weex.WXPageActivity;
import com.branoro.libui.smart.lib.ui.weex.model.ConfigListener;
import com.branoro.libui.smart.lib.ui.weex.util.WeexPathManager;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkUtil;
import com.branoro.msmartsdk.bosheng.callback.BoShengUdpCallback;
import com.branoro.msmartsdk.bosheng.model.BoshengUserManager;
import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigParams;
import com.branoro.msmartsdk.business.internal.config.DeviceApWifiChangeHelper;
import com.branoro.msmartsdk.business.internal.config.DeviceRandomCodeManager;
import com.branoro.msmartsdk.business.internal.config.task.ConnectWifiTask;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.network.network.WifiMonitor;
import com.branoro.msmartsdk.common.utils.IntentUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.config.DeviceConfigListener;
import com.branoro.msmartsdk.config.DeviceConfigManager;
import com.branoro.msmartsdk.gateway.GatewayFindService;
import com.branoro.msmartsdk.h5.ElianConfig;
import com.branoro.msmartsdk.h5.ElianConfigChange;
import com.branoro.msmartsdk.h5.PluginUpdate;
import com.branoro.msmartsdk.h5.PluginVerDB;
import com.branoro.msmartsdk.mqtt.MSmartMQTTCallback;
import com.branoro.msmartsdk.mqtt.MSmartMQTTClientManager;
import com.branoro.msmartsdk.mqtt.MSmartMQTTConnectCallback;
import com.branoro.msmartsdk.mqtt.MSmartMQTTMessage;
import com.branoro.msmartsdk.mqtt.MSmartMQTTMessageCollection;
import com.branoro.msmartsdk.mqtt.MSmartMQTTUtils;
import com.branoro.msmartsdk.mqtt.MSmartServerManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.umeng.utils.UserShareManager;
import com.branoro.msmartsdk.umeng.utils.UserShareUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.PermissionUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 此类作用：
 * 定义可供js调用的api方法。
 *
 */
public class BridgeModule extends WXModule implements GatewayFindService.UDPDataReceiver {
    public static final String TAG = "BridgeModule";

    /**
     * Holds the ElianConfig run started by gatewayConfigNew or gatewayConfig for a non-AP gateway
     * pairing. cancleConfigureNetwork calls stop on it, and each new run replaces the reference.
     */
    public ElianConfig mElianConfig;
    /**
     * Holds the run started by changeGateWayWifiByElian; each call replaces it with a new instance
     * before calling start.
     */
    public ElianConfigChange mElianConfigChange = null;

    /**
     * A value for mConfigDeviceType, not for mConfigType. connectDevice sets it when a gateway's
     * Wi-Fi is changed in AP mode, so resumeConnectDevice and cancleConfigureNetwork route to
     * DeviceApWifiChangeHelper.
     */
    public static final int CHANGE_WIFI_GATEWAY = 3;
    /**
     * A value for mConfigDeviceType that connectDevice sets for any deviceType other than "16";
     * resumeConnectDevice then resumes through DeviceConfigManager.
     */
    public static final int CONFIG_DEVICE_TYPE_WIFI_APPLIANCE = 1;
    /**
     * Holds the configureType of the last gateway pairing and is stored only by gatewayConfigNew
     * and gatewayConfigByOpenSdk. 1 or 3 means AP-style pairing and any other non-zero value means
     * the ElianConfig path. 0 tells cancleConfigureNetwork that there is nothing to cancel.
     */
    public int mConfigType = 0;

    /**
     * A value for mConfigDeviceType, set when connectDevice pairs a gateway with gatewaySwitchWifi
     * equal to "0".
     */
    public static final int CONFIG_DEVICE_TYPE_GATEWAY = 2;
    /**
     * Records which pairing flow connectDevice last started. It stays 0 until then, and in that
     * case resumeConnectDevice does nothing after its network check.
     */
    public int mConfigDeviceType;
    /**
     * Collects the disposables of the RxJava subscriptions in this module, so onActivityDestroy
     * can stop pending work in one call. Once disposed, a CompositeDisposable disposes at once
     * anything added later.
     */
    public CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Ids of the MQTT messages that b2bAction and gwAction publish; getChangeConnectToWeex does
     * not add its id. onActivityDestroy hands the whole list to the client's removeMessage. Ids
     * are only ever added while the module lives.
     */
    public List<String> mqttMessageIdList = new ArrayList<>();

    /**
     * The Wi-Fi service and the multicast lock are created lazily by acquireWifiMulticastLock.
     * releaseWifiMulticastLock sets both back to null once the lock is let go.
     */
    public WifiManager mManager = null;
    public WifiManager.MulticastLock mLock = null;

    /**
     * Entry point for page requests shaped as {"url", "params"}; the route depends on two stored
     * preferences. In setup mode with a stored QR code containing "://", some setup URLs are
     * answered locally with fixed values, uploads go to the server and the rest become gateway
     * MQTT commands. In setup mode without such a code, everything goes to the server. Otherwise,
     * gateway-control and scene URLs try the local gateway over MQTT first. Successes go to
     * callback and failures to failCallBack.
     */
    @JSMethod
    public void b2bAction(String params, JSCallback callback, JSCallback failCallBack) {
        LogUtils.d(TAG, "b2bAction() input = " + params);
        // The flag and QR code are read on every call, so a change to either preference takes
        // effect on the next request.
        boolean projectLoginFlag = (boolean) SharedPreferencesUtils.getParam(mWXSDKInstance.getContext(), "sp_key_steup_mode", false);
        String qrCode = (String) SharedPreferencesUtils.getParam(mWXSDKInstance.getContext(), "sp_key_setup_qr_code", "");
        if (projectLoginFlag) {
            LogUtils.d(TAG, "projectLoginFlag is true");
            if (qrCode.contains("://")) {
                try {
                    JSONObject object = new JSONObject(params);
                    JSONObject paramsJson = object.optJSONObject("params");
                    String url = object.optString("url");

                    // Rewraps the request in the gateway message shape that gwAction reads: cmd
                    // carries the URL, arg carries the params, and deviceId is fixed at "0".
                    // gwAction appends that deviceId to the server key when it derives the
                    // encryption key.
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("cmd", url);
                    dataJson.put("arg", paramsJson);
                    dataJson.put("deviceId", "0");

                    // URLs are matched with contains, so any URL that includes one of these paths
                    // as a substring takes that branch; the first match wins.
                    if (url.contains("sl/setup/gettoken")) {
                        JSONObject jObject = new JSONObject();
                        jObject.put("salt", "0");
                        jObject.put("token", "0");
                        callback.invoke(buildJSSuccessCallback(jObject.toString()));
                    } else if (url.contains("sl/setup/login")) {
                        JSONObject jObject = new JSONObject();
                        jObject.put("token", "0");
                        jObject.put("userId", "0");
                        jObject.put("userName", "project_3");
                        callback.invoke(buildJSSuccessCallback(jObject.toString()));
                    } else if (url.contains("sl/setup/sample/number/check")) {
                        // Answered with a bare "{}" rather than the {data, errorCode, msg}
                        // envelope that the other local branches build.
                        callback.invoke("{}");
                    } else if (url.contains("sl/setup/app/uploadSetupDatas")) {
                        // The only setup URL under a "://" code that still goes to the server; it
                        // sends the original params JSON unchanged.
                        doB2bAction(params, callback, failCallBack);
                    } else {
                        // Any other setup URL becomes a gateway command with that URL as cmd.
                        // gwAction answers with the buildBackToH5Date envelope, or with the bare
                        // exception message when publishing fails.
                        gwAction(dataJson.toString(), callback, failCallBack);
                    }
                } catch (Exception e) {
                    Timber.e(e.getMessage());
                    failCallBack.invoke(buildJSFailCallback(-1, e.getMessage()));
                }
            } else {
                // In setup mode without a "://" code, every request goes to the server unchanged.
                doB2bAction(params, callback, failCallBack);
            }
        } else {
            try {
                JSONObject object = new JSONObject(params);
                String url = object.optString("url");
                // Only these two paths may be served by the local gateway; every other URL falls
                // through to doB2bAction at the end.
                if (url.contains("sl/home/device/gateway/control") ||
                        url.contains("sl/home/house/scene/exe")) {
                    if (WifiUtil.getInstance(mWXSDKInstance.getContext()).isWifi()) {
                        String ssid = WifiUtil.getInstance(mWXSDKInstance.getContext()).getCurrentSSID();
                        // The local route is used only when the phone is on Wi-Fi, its SSID equals
                        // the router SSID recorded for the gateway, and a gateway server IP is
                        // known. If any test fails, the request goes to the server.
                        if (!TextUtils.isEmpty(ssid) && ssid.equals(MSmartServerManager.getInstance().getRouterSsid()) && !TextUtils.isEmpty(MSmartServerManager.getInstance().getServerIP())) {

                            // When the gateway's device id is not in the cached device list, the
                            // request goes to the server instead. The return keeps the final
                            // doB2bAction call from sending it a second time.
                            if (!DeviceCacheManager.getInstance().existInDevice(MSmartServerManager.getInstance().getDeviceId())) {
                                doB2bAction(params, callback, failCallBack);
                                return;
                            }
                            JSONObject paramsObject = object.optJSONObject("params");
                            String identifier = paramsObject.optString("identifier");
                            // When the params already carry a devCode key and identifier is
                            // non-empty, devCode is overwritten with identifier; without a devCode
                            // key nothing is added. Example: {identifier:"A1", devCode:""} becomes
                            // {identifier:"A1", devCode:"A1"}.
                            if (!TextUtils.isEmpty(identifier) && paramsObject.has("devCode")) {
                                paramsObject.put("devCode", identifier);
                            }
                            JSONObject dataJson = new JSONObject();
                            dataJson.put("cmd", url);
                            dataJson.put("arg", paramsObject);

                            // Appends "0" to the fixed server key, passes it through
                            // MSmartMQTTUtils.encryptKey and stores it under GATEWAY2_ENCRYPT_KEY
                            // before the message is built. This matches what gwAction does with a
                            // deviceId of "0".
                            String serverKey = "GATEWAY_SERVER_KEY_PLACEHOLDER";
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(serverKey).append("0");
                            String encryptKey = MSmartMQTTUtils.encryptKey(buffer.toString());
                            Timber.tag("gwAction").d("encryptKey=" + encryptKey);
                            PreferencesManager.getInstance(SDKContext.getInstance().getContext()).setParam("GATEWAY2_ENCRYPT_KEY", encryptKey);
                            // The true flag here is the same flag that decodeAES uses in the reply
                            // handler below. The message id is recorded so that onActivityDestroy
                            // can remove the pending message.
                            final MSmartMQTTMessage gwMessage = MSmartMQTTMessageCollection.getMessageFromWeex(dataJson.toString(), true);
                            mqttMessageIdList.add(gwMessage.getMessageId());
                            MSmartMQTTClientManager.getSingleMQTTClient().publishMessage(gwMessage, new MSmartMQTTCallback() {
                                @Override
                                public void onResponse(String topic, MqttMessage message) {
                                    // The reply is decoded and then wrapped by
                                    // loadGateWay2DataToWeex, so a reply that is not JSON reaches
                                    // the page as code 1 with an empty object.
                                    String decodedMessage = MSmartMQTTUtils.decodeAES(message.getPayload(), true);
                                    LogUtils.d("gwAction", "decode message:" + decodedMessage);
                                    String loadData = loadGateWay2DataToWeex(decodedMessage);
                                    callback.invoke(loadData);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    doB2bAction(params, callback, failCallBack);
                                    MSmartServerManager.getInstance().clearGatewayInfo();
                                }
                            });
                            // Returning here keeps the doB2bAction call below from also sending
                            // the request; the answer comes later from onResponse or onFailure.
                            return;
                        }
                    }
                }
                doB2bAction(params, callback, failCallBack);
            } catch (JSONException e) {
                Timber.e(e.getMessage());
            }
        }
    }

    /**
     * Posts params to url through the shared API service. It subscribes on the io scheduler and
     * delivers on the main thread, so the JS callbacks and any dialog run on the UI thread.
     * Successful data is wrapped by buildJSSuccessCallback. ServerHttpException and
     * APPInternalException keep their own code and message; any other error becomes 900000001.
     */
    private void doB2bAction(String params, JSCallback callback, JSCallback failCallBack) {
        getCurrentDiffTimeStr(600, null);
        try {
            JSONObject object = new JSONObject(params);
            String url = object.optString("url");
            JSONObject paramsJson = object.optJSONObject("params");
            RetrofitManager.getInstance().getApiService()
                    .post(url, paramsJson)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<MSHomeResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Tracking the subscription lets onActivityDestroy cancel a request
                            // still in flight, so its callbacks do not fire after the page is
                            // gone.
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(MSHomeResponse s) {
                            // Only an exact URL of sl/setup/login reaches this branch, unlike the
                            // contains checks in b2bAction.
                            if ("sl/setup/login".equals(url)) {
                                try {
                                    JSONObject dataJson = new JSONObject(s.getData());
                                    String lastMigrateTime = dataJson.optString("lastMigrateTime");
                                    String token = dataJson.optString("token");
                                    String userId = dataJson.optString("userId");
                                    // The returned user id and token replace the SDK session only
                                    // when lastMigrateTime is empty or the literal text "null"; in
                                    // every case the page receives the data. Example:
                                    // lastMigrateTime "null" stores both, while any other
                                    // non-empty value leaves the session as it was.
                                    if (TextUtils.isEmpty(lastMigrateTime) || TextUtils.equals("null", lastMigrateTime)) {
                                        SDKContext.getInstance().setUserID(userId);
                                        SDKContext.getInstance().setAuthToken(token);
                                    }
                                    callback.invoke(buildJSSuccessCallback(s.getData()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // 900000000 marks a response body that could not be parsed as
                                    // JSON; 900000001 is used for the other failures.
                                    failCallBack.invoke(buildJSFailCallback(900000000, e.getMessage()));
                                }
                            } else {
                                LogUtils.d("return to weex : " + buildJSSuccessCallback(s.getData()));
                                callback.invoke(buildJSSuccessCallback(s.getData()));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof ServerHttpException) {
                                ServerHttpException httpException = (ServerHttpException) e;
                                // A server code of 1033 also shows a dialog with the
                                // old-gateway-version title and the server message; the failure
                                // still goes to the page afterwards.
                                if (1033 == httpException.getErrorCode()) {
                                    DialogUtils.getDialogBuilder(mWXSDKInstance.getContext())
                                            .setTitle(R.string.gw_version_old_please_upgrade)
                                            .setMessage(e.getMessage())
                                            .setPositiveButton(R.string.sure).show();
                                }
                                failCallBack.invoke(buildJSFailCallback(httpException.getErrorCode(), httpException.getMessage()));
                            } else if (e instanceof APPInternalException) {
                                APPInternalException appInternalException = (APPInternalException) e;
                                failCallBack.invoke(buildJSFailCallback(appInternalException.getErrorCode(), appInternalException.getMessage()));
                            } else {
                                failCallBack.invoke(buildJSFailCallback(900000001, e.getMessage()));
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches failures raised before the request starts, such as a params string that is
            // not JSON.
            failCallBack.invoke(buildJSFailCallback(900000001, e.getMessage()));
        }
    }

    /**
     * Generic server request with the same path, threading and error mapping as doB2bAction, but
     * without b2bAction's local routing and without the login handling.
     */
    @JSMethod
    public void request(String params, JSCallback callback, JSCallback failCallBack) {
        LogUtils.d(TAG, "request() input : " + params);
        getCurrentDiffTimeStr(600, null);
        try {
            JSONObject object = new JSONObject(params);
            String url = object.optString("url");
            JSONObject paramsJson = object.optJSONObject("params");
            RetrofitManager.getInstance().getApiService()
                    .post(url, paramsJson)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<MSHomeResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mCompositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(MSHomeResponse s) {
                            callback.invoke(buildJSSuccessCallback(s.getData()));
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof ServerHttpException) {
                                ServerHttpException httpException = (ServerHttpException) e;
                                if (1033 == httpException.getErrorCode()) {
                                    DialogUtils.getDialogBuilder(mWXSDKInstance.getContext())
                                            .setTitle(R.string.gw_version_old_please_upgrade)
                                            .setMessage(e.getMessage())
                                            .setPositiveButton(R.string.sure).show();
                                }
                                failCallBack.invoke(buildJSFailCallback(httpException.getErrorCode(), httpException.getMessage()));
                            } else if (e instanceof APPInternalException) {
                                APPInternalException appInternalException = (APPInternalException) e;
                                failCallBack.invoke(buildJSFailCallback(appInternalException.getErrorCode(), appInternalException.getMessage()));
                            } else {
                                failCallBack.invoke(buildJSFailCallback(900000001, e.getMessage()));
                            }
                        }
                    });
        } catch (Exception e) {
            failCallBack.invoke(buildJSFailCallback(900000001, e.getMessage()));
        }
    }

    /**
     * Wraps server data in the envelope {data, errorCode: 0, msg: "ok"}. The string is parsed as
     * an object and as an array, and an object result is used first. If neither parse succeeds,
     * data becomes the string "{}". Example: "[1,2]" gives
     * {"data":[1,2],"errorCode":0,"msg":"ok"}, while "" gives
     * {"data":"{}","errorCode":0,"msg":"ok"}.
     */
    private String buildJSSuccessCallback(String data) {
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;

        try {
            jsonObject = new JSONObject(data);
        } catch (Exception e) {

        }
        try {
            jsonArray = new JSONArray(data);
        } catch (JSONException e) {

        }

        JSONObject result = new JSONObject();

        try {
            result.put("data", jsonObject != null ? jsonObject : (jsonArray != null ? jsonArray : "{}"));
            result.put("errorCode", 0);
            result.put("msg", "ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return result.toString();
    }

    /**
     * Builds the failure envelope {errorCode, msg} from a map through JsonUtils; errMsg is put in
     * as given, even when an exception carried no message.
     */
    private String buildJSFailCallback(int err, String errMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("errorCode", err);
        map.put("msg", errMsg);
        return JsonUtils.toJsonString(map);
    }

    /**
     * Tells the page whether the gateway MQTT connection can be made. For modelId MSGWG03 with no
     * gateway MAC recorded, it registers this module as the UDP receiver and starts
     * GatewayFindService. It then returns without invoking callback, and onReceive or onError
     * answers instead. Otherwise a loading dialog is shown, the shared client connects, and
     * callback gets buildBackCheckWifiInfoToH5(true) on success or (false) on failure.
     */
    @JSMethod
    public void checkConnectGwWifi(String param, JSCallback callback) {
        LogUtils.i("checkConnectGwWifi json : " + param);
        try {
            JSONObject jsonObject = new JSONObject(param);
            String modelId = jsonObject.optString("modelId");
            if ("MSGWG03".equals(modelId)) {
                // When a gateway MAC is already recorded, the search is skipped and the MQTT
                // connection is tried directly.
                boolean isConnected = (!TextUtils.isEmpty(MSmartServerManager.getInstance().getGatewayMac()));
                if (!isConnected) {
                    GatewayFindService.addUDPDataReceiver(this);
                    Intent findService = new Intent(mWXSDKInstance.getContext(), GatewayFindService.class);
                    mWXSDKInstance.getContext().startService(findService);
                    return;
                }
            }
            showMsgLoading("正在连接网关");
            MSmartMQTTClientManager.getSingleMQTTClient().connectServer(new MSmartMQTTConnectCallback() {
                @Override
                public void onConnectSuccess(IMqttToken token) {
                    hideMsgLoading();
                    String result = MSmartMQTTUtils.buildBackCheckWifiInfoToH5(true);
                    LogUtils.d("gwAction", "checkConnectGwWifi回调给H5 ： " + result);
                    callback.invoke(result);
                }

                @Override
                public void onConnectFailed(IMqttToken token, Throwable throwable) {
                    hideMsgLoading();
                    String result = MSmartMQTTUtils.buildBackCheckWifiInfoToH5(false);
                    LogUtils.d("gwAction", "checkConnectGwWifi回调给H5 ： " + result);
                    callback.invoke(result);
                }
            });
        } catch (Exception e) {
            // A failure while parsing or while setting up connectServer reports false, so on this
            // path the page always gets an answer.
            hideMsgLoading();
            String result = MSmartMQTTUtils.buildBackCheckWifiInfoToH5(false);
            LogUtils.i("checkConnectGwWifi回调给H5 ： " + result);
            callback.invoke(result);
        }
    }


    @JSMethod
    public void getB2bWeexPath(JSCallback callback) {
        LogUtils.d(TAG, "getB2bWeexPath()");
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("weexPath", "file://" + WeexPathManager.getInstance("SmartHome").getWeexDir());
            LogUtils.d(TAG, "getB2bWeexPath() data : " + resultJson.toString());
            callback.invoke(resultJson.toString());
        } catch (JSONException e) {
            LogUtils.d(TAG, "getB2bWeexPath() error : " + e.getMessage());
        }
    }

    /**
     * Chooses the plugin folder from the device info held by WXEntryActivity. The folder is T +
     * deviceType + _ + sn8 when that directory exists under PluginUpdate.PARENT_PATH, otherwise T
     * + deviceType. Example: deviceType "13" and sn8 "12345678" give T13_12345678 if present, else
     * T13. With no device info, another host activity or invalid JSON, the folder is "weex". A
     * missing deviceType still yields "T".
     */
    @JSMethod
    public void getWeexPath(JSCallback callback) {
        LogUtils.d(TAG, "getWeexPath()");
        String messageBody = null;

        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXEntryActivity) {
            messageBody = ((WXEntryActivity) context).getDeviceInfo();
        }

        LogUtils.d(TAG, "getWeexPath() deviceInfo = " + messageBody);
        String folderName = null;
        try {
            if (!TextUtils.isEmpty(messageBody)) {
                JSONObject jsonObject = new JSONObject(messageBody);
                String deviceType = jsonObject.optString("deviceType");
                String sn8 = jsonObject.optString("devicedSn8");
                StringBuilder builder = new StringBuilder();

                if (!TextUtils.isEmpty(sn8)) {
                    String sn8Dir = PluginUpdate.PARENT_PATH + File.separator + "T" + deviceType + "_" + sn8;
                    // The directory is checked on disk at call time, so once a model-specific
                    // plugin is installed, later calls switch to it.
                    if (new File(sn8Dir).exists()) {
                        builder.append("T").append(deviceType).append("_").append(sn8);
                    } else {
                        builder.append("T").append(deviceType);
                    }

                } else {
                    builder.append("T").append(deviceType);
                }

                folderName = builder.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(folderName)) {
            folderName = "weex";
        }

        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("weexPath", "file://" + WeexPathManager.getInstance("SmartHome").getPluginFullDir() + folderName + File.separator);
            LogUtils.d(TAG, "getWeexPath() data : " + resultJson.toString());

            callback.invoke(resultJson.toString());
        } catch (JSONException e) {
            LogUtils.d(TAG, "getWeexPath() error : " + e.getMessage());
        }
    }

    /**
     * Returns the local time secondDiff seconds from now as yyyyMMddHHmmss, passing it to callback
     * when one is given. Example: 600 at 10:00:00 gives 10:10:00 on the same day, and a negative
     * value gives a past time. secondDiff * 1000 is computed in int arithmetic, so the offset is
     * exact only within about ±2147483 seconds.
     */
    @JSMethod
    public void getCurrentDiffTimeStr(int secondDiff, JSCallback callback) {
        LogUtils.d(TAG, "getCurrentDiffTimeStr() secondDiff = " + secondDiff);
        String mTime = "yyyyMMddHHmmss";

        long nowMill = System.currentTimeMillis();
        LogUtils.d(TAG, "getCurrentDiffTimeStr() now time : " + getFormatTime(nowMill, mTime));

        long diffMill = nowMill + (secondDiff * 1000);
        String diffTime = getFormatTime(diffMill, mTime);
        LogUtils.d(TAG, "getCurrentDiffTimeStr() diff time : " + diffTime);
        LogUtils.d(TAG, "getCurrentDiffTimeStr() secondDiff : " + secondDiff + " , 返回给H5 diffTime : " + diffTime);
        if (callback != null) {
            callback.invoke(diffTime);
        }
    }

    /**
     * Formats a millisecond timestamp with the given SimpleDateFormat pattern in the default
     * locale and time zone; an empty pattern falls back to yyyy-MM-dd HH:mm:ss. A new formatter is
     * created on every call.
     */
    private String getFormatTime(long nowMill, String mTime) {
        LogUtils.d(TAG, "getFormatTime() time = " + nowMill + ", pattern = " + mTime);
        if (TextUtils.isEmpty(mTime)) {
            mTime = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdr = new SimpleDateFormat(mTime);
        Date date = new Date(nowMill);
        String formatTime = sdr.format(date);

        LogUtils.d(TAG, "getFormatTime() formatTime = " + formatTime);
        return formatTime;
    }

    /**
     * Reports the current Wi-Fi as {"selectedWifiName": ..., "wifiType": "5G"}; wifiType is
     * present only on a 5 GHz network. On API 23 and later with location services off, it shows a
     * dialog that leads to location settings instead. In that case callback gets an empty string,
     * not JSON, so the page has to handle both shapes.
     */
    @JSMethod
    public void recieveNativeWifiName(JSCallback callback) {
        String wifiName = "";
        if (Build.VERSION.SDK_INT >= 23) {
            if (!AppUtils.isGPSOpen(mWXSDKInstance.getContext())) {
                DialogUtils.getDialogBuilder(mWXSDKInstance.getContext())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.dialog_enable_location_access_gateway)
                        .setPositiveButton(R.string.goto_setting).
                        setClickCallBack(new CommonDialog.DialogCallback() {
                            @Override
                            public void onDialogCallback(boolean isPositiveButton, boolean isNegativeButton, int index) {
                                IntentUtils.goOpenLocationService(mWXSDKInstance.getContext());
                            }
                        }).
                        show();
                callback.invoke(wifiName);
                return;
            }
        }
        LogUtils.d("recieveNativeWifiName()");

        String selectedWifiName = WifiUtil.getInstance(mWXSDKInstance.getContext()).getCurrentSSID();
        JSONObject resultJson = new JSONObject();
        try {
            // A null or empty SSID is sent as "" rather than left out.
            wifiName = TextUtils.isEmpty(selectedWifiName) ? "" : selectedWifiName;
            resultJson.put("selectedWifiName", wifiName);
            if (WifiUtil.getInstance(mWXSDKInstance.getContext()).isWifi5G()) {
                resultJson.put("wifiType", "5G");
            }

            LogUtils.d("recieveNativeWifiName() resultJson = " + resultJson.toString());
            callback.invoke(resultJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the operation field of params. Invalid JSON, an empty operation or an unknown
     * operation returns without any callback. Each case reads its own fields from the same JSON
     * object and decides which callback to invoke. Several cases, such as debugSetting,
     * clearAppCache, callTelphone, pushToAboutApp, postBugly and unlockSetting, invoke neither
     * callback.
     */
    @JSMethod
    public void commandInterface(String params, JSCallback callBackSuccess, JSCallback callBackFailed) {
        LogUtils.d(TAG, "commandInterface() params : " + params);

        String operation = null;
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(params);
            operation = jsonObject.optString("operation", "").trim();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(operation)) {
            return;
        }

        switch (operation) {
            case "getGeoLocation":
                getGeoLocation(params, callBackSuccess, callBackFailed);
                break;
            case "getCityInfo":
                jsonObject.optString("cityName", "");
                break;
            case "getWeatherInfo":
                jsonObject.optString("cityNo", "");
                break;
            case "killKeyboard":
                // hide keyboard
                Activity activity = (Activity) mWXSDKInstance.getContext();
                // The cast above requires the Weex instance to live in an Activity. The keyboard
                // is hidden only when a view has focus, and success is reported either way.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = activity.getCurrentFocus();
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                callBackSuccess.invoke("{}");
                break;
            case "syncDeviceList":
                // A deviceList that is missing or fails to convert is ignored and the cached list
                // stays as it was; the network state is still reported.
                JSONArray deviceList = jsonObject.optJSONArray("deviceList");
                try {
                    ArrayList<HashMap<String, Object>> arrayList = JsonUtils.fromJson2ListMap(deviceList.toString());
                    DeviceCacheManager.getInstance().setDeviceList(arrayList);
                } catch (Exception e) {

                }
                // falls through: the network state is reported as well
            case "isNetworkAvailable":
                JSONObject result = new JSONObject();
                try {
                    // isOnline blocks the calling thread for up to 1000 ms while it resolves a
                    // host name. The answer is wrapped twice: buildJSSuccessCallback turns
                    // {"data":"1"} into {"data":{"data":"1"},"errorCode":0,"msg":"ok"}, with "0"
                    // when offline.
                    boolean networkAvailable = isOnline(1000) ? true : false;
                    result.put("data", networkAvailable ? "1" : "0");
                    callBackSuccess.invoke(buildJSSuccessCallback(result.toString()));
                } catch (JSONException e) {
                    callBackFailed.invoke(buildJSFailCallback(-1, e.getMessage()));
                }
                break;
            case "scanQrCode":
                Context context = mWXSDKInstance.getContext();
                // The raw params are saved under the watch_params preference before the scanner
                // opens.
                SharedPreferencesUtils.setParam(mWXSDKInstance.getContext(), "watch_params", params);
                ScanCallback scanCallback = new ScanCallback() {
                    @Override
                    public void onScanSuccessed(String result) {
                        LogUtils.d(TAG, "commandInterface() scanQrCode  扫码成功 : " + result);
                        callBackSuccess.invoke(result);
                    }

                    @Override
                    public void onScanFailed() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("errorCode", 100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtils.d(TAG, "commandInterface() scanQrCode  扫码失败 : " + jsonObject);
                        callBackSuccess.invoke(jsonObject.toString());
                    }
                };

                // Only WXEntryActivity and WXPageActivity can open the scanner; with any other
                // host, neither callback ever fires.
                if (context instanceof WXEntryActivity) {
                    ((WXEntryActivity) context).jumpToScanQRCode(scanCallback);
                } else if (context instanceof WXPageActivity) {
                    ((WXPageActivity) context).jumpToScanQRCode(scanCallback);
                }
                break;
            case "openNativeWifiPage":
                // Without a modelId, the system Wi-Fi settings open. For MSGWG03 on Wi-Fi, the
                // gateway search starts behind a loading dialog, with this module as receiver, and
                // onReceive or onError answers; off Wi-Fi, settings open. Any other modelId clears
                // the stored gateway info first and then opens settings. This operation invokes no
                // callback.
                String modelId = jsonObject.optString("modelId", "");
                if (TextUtils.isEmpty(modelId)) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mWXSDKInstance.getContext().startActivity(intent);
                } else {
                    if ("MSGWG03".equals(modelId)) {
                        if (NetworkUtils.isWifi(mWXSDKInstance.getContext())) {
                            DialogUtils.showLoadingDialog(mWXSDKInstance.getContext());
                            Intent findService = new Intent(mWXSDKInstance.getContext(), GatewayFindService.class);
                            GatewayFindService.addUDPDataReceiver(this);
                            mWXSDKInstance.getContext().startService(findService);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mWXSDKInstance.getContext().startActivity(intent);
                        }
                    } else {
                        MSmartServerManager.getInstance().clearGatewayInfo();
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mWXSDKInstance.getContext().startActivity(intent);
                    }
                }
                break;
            case "getDeviceInfo":
                getDeviceInfo(callBackSuccess, callBackFailed);
                break;
            case "callTel":
                callTelSingle(jsonObject, callBackSuccess, callBackFailed);
                break;
            case "callTelList":
                callTelList(jsonObject, callBackSuccess, callBackFailed);
                break;
            case "getAppInfo":
                getAppInfo(jsonObject, callBackSuccess, callBackFailed);
                break;
            case "unlockSetting":
                unlockSetting(jsonObject, callBackSuccess, callBackFailed);
                break;
            case "debugSetting":
                // Stored for getAppInfo, which returns it as debugUrl.
                String debugUrl = jsonObject.optString("debugUrl");
                SharedPreferencesUtils.setParam(mWXSDKInstance.getContext(), "sp_key_debug_url", debugUrl);
                break;
            case "clearAppCache":
                clearImageCache();
                break;
            case "callTelphone":
                String telphone = jsonObject.optString("telphone");
                IntentUtils.goCallPhone(mWXSDKInstance.getContext(), telphone);
                break;
            case "pushToAboutApp":
                IntentUtils.startActivityIntent(mWXSDKInstance.getContext(), "com.mideadc.smartlife.about");
                break;
            case "postBugly":
                // Forwards a page error to the exception report listener, when one is set, as a
                // Throwable whose message joins step, errorCode and errorMessage. Nothing is sent
                // back to the page.
                String errorCode = jsonObject.optString("errorCode");
                String errorMessage = jsonObject.optString("errorMessage");
                int step = jsonObject.optInt("step");
                try {
                    if (null != SDKContext.getInstance().getExceptionReportListener()) {
                        String message = "weex error on step " + step + "error code : " + errorCode + " and error message : " + errorMessage;
                        Throwable throwable = new Throwable(message);
                        SDKContext.getInstance().getExceptionReportListener().onExceptionReport(throwable);
                    }
                } catch (Exception e) {
                    Timber.e(e.getMessage());
                }
                break;
            case "connectSsid":
                try {
                    String ssid = jsonObject.optString("ssid");
                    String password = jsonObject.optString("password");
                    String[] permissions = new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    };
                    // Both location permissions are requested before joining the network. When
                    // they are granted, a location state of 1000 or 1111 goes on to doConnectSsid,
                    // 1112 shows a toast, and any other value does nothing. A refusal also only
                    // shows a toast, so on those paths the page gets no callback.
                    RxPermissionsUtils.requestPermissions((Activity) mWXSDKInstance.getContext(), permissions, new RxPermissionsUtils.RxPermissionCallback() {
                        @Override
                        public void call(boolean isAllGranted) {
                            if (isAllGranted) {
                                int locationState = LocationUtils.checkLocationAvailability(mWXSDKInstance.getContext());
                                if (locationState == 1000) {
                                    doConnectSsid(ssid, password, callBackSuccess, callBackFailed);
                                } else if (locationState == 1111) {
                                    doConnectSsid(ssid, password, callBackSuccess, callBackFailed);
                                } else if (locationState == 1112) {
                                    ToastUtil.showToast(mWXSDKInstance.getContext(), "一键配网需要开启GPS服务，请打开GPS服务");
                                }
                            } else {
                                ToastUtil.showToast(mWXSDKInstance.getContext(), "一键配网需要定位权限，请授权");
                            }
                        }
                    });
                } catch (Exception e) {
                    Timber.e(e.getMessage());
                    callBackFailed.invoke(buildJSFailCallback(-1, e.getMessage()));
                }
                break;
            case "share":
                share(params, callBackSuccess, callBackFailed);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the share flow with the raw params. Success answers with buildJSSuccessCallback(""),
     * whose data is "{}"; failure answers with code -100.
     */
    private void share(String params, JSCallback callBackSuccess, JSCallback callBackFailed) {
        UserShareUtils.share((Activity) mWXSDKInstance.getContext(), params, new UserShareManager.ShareCallback() {
            @Override
            public void onSuccess() {
                callBackSuccess.invoke(buildJSSuccessCallback(""));
            }

            @Override
            public void onFailed() {
                callBackFailed.invoke(buildJSFailCallback(-100, "Share Failed"));
            }
        });
    }

    /**
     * 解锁模式设置
     */
    private void unlockSetting(JSONObject jsonObject, JSCallback callBackSuccess, JSCallback callBackFailed) {
        // setPackage limits the intent to this app's own package, so only one of its own
        // activities can handle the action. No callback is invoked, and a null context skips the
        // launch.
        Intent intent = new Intent("com.mideadc.smartlife.LOCK_MODE_SET");
        intent.setPackage(SDKContext.getInstance().getContext().getPackageName());
        Context context = mWXSDKInstance.getContext();
        if (context != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Glide's memory cache is cleared on the calling thread, which Glide requires to be the main
     * thread. The disk cache is cleared on the io scheduler, because clearDiskCache must run off
     * the main thread. Observable.just emits once, so onNext runs exactly one time.
     */
    private void clearImageCache() {
        Glide.get(mWXSDKInstance.getContext()).clearMemory();
        Observable.just("").subscribeOn(Schedulers.io()).subscribe(new BaseObserver<String>() {
            @Override
            public void onNext(String s) {
                Glide.get(mWXSDKInstance.getContext()).clearDiskCache();
            }

            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }
        });
    }

    /**
     * Returns app facts as one flat JSON object: isSelfApp, projectLoginFlag, and qrCode in setup
     * mode only. appMode is "pro" when the package name matches one of two fixed names and "dev"
     * otherwise. appId follows, then the debugUrl stored by the debugSetting operation, which is
     * empty by default.
     */
    private void getAppInfo(JSONObject jsonObject, JSCallback callBackSuccess, JSCallback callBackFailed) {
        LogUtils.d(TAG, "getAppInfo()");

        int appMode = 0;
        if (TextUtils.equals(mWXSDKInstance.getContext().getPackageName(), "com.mideadc.smartlife")
                || TextUtils.equals(mWXSDKInstance.getContext().getPackageName(), "com.remac.smartlife")) {
            appMode = 1;
        }
        String debugUrl = (String) SharedPreferencesUtils.getParam(mWXSDKInstance.getContext(), "sp_key_debug_url", "");
        boolean projectLoginFlag = (boolean) SharedPreferencesUtils.getParam(mWXSDKInstance.getContext(), "sp_key_steup_mode", false);
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("isSelfApp", AppUtils.isSelfApp(mWXSDKInstance.getContext()));
            dataJson.put("projectLoginFlag", projectLoginFlag);

            if (projectLoginFlag) {
                String qrCode = (String) SharedPreferencesUtils.getParam(mWXSDKInstance.getContext(), "sp_key_setup_qr_code", "");
                dataJson.put("qrCode", qrCode);
            }
            dataJson.put("appMode", appMode == 0 ? "dev" : "pro");
            dataJson.put("appId", SDKContext.getInstance().getAppId());
            dataJson.put("debugUrl", debugUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getAppInfo() dataJson = " + dataJson.toString());
        callBackSuccess.invoke(dataJson.toString());
    }


    /**
     * Shows a picker of phone entries read from the params array, each with title, desc and tel.
     * Without CALL_PHONE permission, a dialog leading to app settings is shown and failure gets
     * "1". Without a JSON object or a context, failure gets "0". Otherwise success gets "0" once
     * the picker is shown, before the user picks anything.
     */
    private void callTelList(JSONObject jsonObject, JSCallback callBackSuccess, JSCallback callBackFailed) {
        if (jsonObject != null && mWXSDKInstance != null && mWXSDKInstance.getContext() != null) {
            LogUtils.d(TAG, "callTelList() " + jsonObject.toString());
            final Context context = mWXSDKInstance.getContext();
            // PermissionUtil checks the permission here; callTel checks it again through
            // ContextCompat when the call is placed.
            if (!PermissionUtil.checkSelfPermission(Manifest.permission.CALL_PHONE)) {
                DialogUtils.getDialogBuilder(context)
                        .setTitle(R.string.please_enable_phone_title)
                        .setMessage(context.getString(R.string.please_enable_phone_msg))
                        .setPositiveButton(R.string.goto_setting)
                        .setClickCallBack(new CommonDialog.DialogCallback() {
                            @Override
                            public void onDialogCallback(boolean isPositiveButton, boolean isNegativeButton, int index) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                context.startActivity(intent);
                            }
                        }).setCancelable(false).
                        show();
                callBackFailed.invoke("1");
                return;
            }
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("params");
                String[] itemTitles = new String[jsonArray.length()];
                final String[] itemStrings = new String[jsonArray.length()];
                // A tapped item's tag is looked up in this map keyed by desc, so when two entries
                // share a desc, only the later tel remains.
                Map<String, String> map = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    String title = jObject.optString("title");
                    String desc = jObject.optString("desc");
                    String tel = jObject.optString("tel");
                    itemTitles[i] = title != null ? title : "";
                    itemStrings[i] = desc != null ? desc : "";
                    map.put(desc, tel);
                }
                DialogSelectFragment dialogSelectFragment = new DialogSelectFragment();
                dialogSelectFragment.setOnItemClickListener(new DialogSelectFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(String tag) {
                        String tel = map.get(tag);
                        callTel(tel);
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putInt("resId", R.layout.dialog_set_select);
                bundle.putInt("itemColor", context.getResources().getColor(R.color.color_tel));
                bundle.putStringArray("itemTitleList", itemTitles);
                bundle.putStringArray("itemList", itemStrings);
                dialogSelectFragment.setArguments(bundle);
                // The cast requires the host to be a FragmentActivity.
                dialogSelectFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "aaa");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent after the picker is shown, and also when reading the array failed, because that
            // catch only logs.
            callBackSuccess.invoke("0");
        } else {
            callBackFailed.invoke("0");
        }
    }

    /**
     * Dials tel straight away when isDirectCall is true; otherwise it asks first in a dialog
     * titled with title and showing desc. The permission checks, context checks and result codes
     * match callTelList, and success "0" is sent before the user confirms.
     */
    private void callTelSingle(JSONObject jsonObject, JSCallback callBackSuccess, JSCallback callBackFailed) {
        if (jsonObject != null && mWXSDKInstance != null && mWXSDKInstance.getContext() != null) {
            LogUtils.d(TAG, "callTelSingle() " + jsonObject.toString());
            String tel = jsonObject.optString("tel");
            String title = jsonObject.optString("title");
            String desc = jsonObject.optString("desc");
            boolean isDirectCall = jsonObject.optBoolean("isDirectCall", false);
            final Context context = mWXSDKInstance.getContext();
            if (!PermissionUtil.checkSelfPermission(Manifest.permission.CALL_PHONE)) {
                DialogUtils.getDialogBuilder(context)
                        .setTitle(R.string.please_enable_phone_title)
                        .setMessage(context.getString(R.string.please_enable_phone_msg))
                        .setPositiveButton(R.string.goto_setting).
                        setClickCallBack(new CommonDialog.DialogCallback() {
                            @Override
                            public void onDialogCallback(boolean isPositiveButton, boolean isNegativeButton, int index) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                context.startActivity(intent);
                            }
                        }).
                        setCancelable(false).
                        show();
                callBackFailed.invoke("1");
                return;
            }
            // With isDirectCall, the call starts without any confirmation dialog.
            if (isDirectCall) {
                callTel(tel);
            } else {
                DialogUtils.getDialogBuilder(context).
                        setTitle(title).
                        setMessage(desc).
                        setPositiveButton(R.string.call_tel).
                        setNegativeButton(R.string.cancel).
                        setClickCallBack(new CommonDialog.DialogCallback() {
                            @Override
                            public void onDialogCallback(boolean isPositiveButton, boolean isNegativeButton, int index) {
                                if (isPositiveButton) {
                                    callTel(tel);
                                }
                            }
                        }).show();
            }
            callBackSuccess.invoke("0");
        } else {
            callBackFailed.invoke("0");
        }
    }

    /**
     * Without CALL_PHONE permission, ACTION_DIAL only puts the number into the dialer, which needs
     * no permission. With the permission, ACTION_CALL places the call at once.
     * FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
     */
    private void callTel(String tel) {
        Context context = mWXSDKInstance.getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + tel));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + tel));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns {errorCode: 0, result: <device info>} when WXEntryActivity holds device info, and
     * {errorCode: -1} otherwise; both go to the success callback. When the info is not valid JSON,
     * the exception leaves the object empty and "{}" is sent.
     */
    private void getDeviceInfo(JSCallback callBackSuccess, JSCallback callBackFailed) {
        Context context = mWXSDKInstance.getContext();
        String messageBody = null;
        if (context instanceof WXEntryActivity) {
            messageBody = ((WXEntryActivity) context).getDeviceInfo();
        }

        JSONObject resultJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(messageBody)) {
                JSONObject jsonObject = new JSONObject(messageBody);
                resultJson.put("errorCode", 0);
                resultJson.put("result", jsonObject);
            } else {
                resultJson.put("errorCode", -1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = resultJson.toString();
        LogUtils.i("getDeviceInfo() result : " + result);
        callBackSuccess.invoke(result);
    }

    /**
     * Starts the login screen by its intent action, then pops every Weex activity held by
     * WXActivityManager. From a context that is not an Activity, it only logs.
     */
    @JSMethod
    public void backToApp() {
        LogUtils.d(TAG, "backToApp()");
        if (mWXSDKInstance.getContext() instanceof Activity) {
            IntentUtils.startActivityIntent(mWXSDKInstance.getContext(), "com.mideadc.smartlife.login");
            WXActivityManager.getInstance().popAllActivity();
        } else {
            LogUtils.d(TAG, "backToApp() failed.");
        }
    }

    /**
     * Maps the app locale to one of two codes: a language ending in "zh" gives zh_CN and anything
     * else gives en_US. Example: "zh" gives zh_CN and "fr" gives en_US.
     */
    @JSMethod
    public void getLocalLanguage(JSCallback callback) {
        LogUtils.d(TAG, "getLocalLanguage()");
        try {
            String language = mWXSDKInstance.getContext().getApplicationContext().getResources().getConfiguration().locale.getLanguage();
            LogUtils.d(TAG, "getLocalLanguage() language : " + language);
            language = language.endsWith("zh") ? "zh_CN" : "en_US";

            JSONObject resultJson = new JSONObject();
            resultJson.put("lang", language);
            callback.invoke(resultJson.toString());
        } catch (JSONException e) {
            LogUtils.d(TAG, "getLocalLanguage() error : " + e.getMessage());
        }
    }

    /**
     * Opens a fixed web address through ACTION_VIEW in a new task; no callback is invoked.
     */
    @JSMethod
    public void jumpBoshengAppPage(String params, JSCallback callBack) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.backaudio.com/html/Article/show/38.html");
        intent.setData(content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * Returns {"devId": masterId} from WXEntryActivity's device info. With no info held, it
     * returns without invoking callback. A missing masterId gives devId "", because optString
     * returns an empty string rather than null.
     */
    @JSMethod
    public void getApplianceID(JSCallback callback) {
        LogUtils.d(TAG, "getApplianceID()");

        String messageBody = null;
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXEntryActivity) {
            messageBody = ((WXEntryActivity) context).getDeviceInfo();
        }

        LogUtils.d(TAG, "getApplianceID() deviceInfo : " + messageBody);
        if (TextUtils.isEmpty(messageBody)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(messageBody);
            String gatewayId = jsonObject.optString("masterId");

            JSONObject dataJson = new JSONObject();
            if (gatewayId != null) {
                dataJson.put("devId", gatewayId);
            } else {
                LogUtils.d(TAG, "getApplianceID() GateWay bean is NULL.....");
            }

            LogUtils.d(TAG, "getApplianceID() data = " + dataJson.toString());
            callback.invoke(dataJson.toString());
        } catch (JSONException e) {
            LogUtils.d(TAG, "getApplianceID() error : " + e.getMessage());
        }
    }

    /**
     * Always answers with houseId "0".
     */
    @JSMethod
    public void getHouseId(JSCallback callback) {
        LogUtils.d(TAG, "getHouseId()");
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("houseId", "0");
            LogUtils.d(TAG, "getHouseId() data = " + dataJson.toString());
            callback.invoke(dataJson.toString());
        } catch (JSONException e) {
            LogUtils.d(TAG, "getHouseId() error : " + e.getMessage());
        }
    }

    /**
     * Always answers with houseType "1".
     */
    @JSMethod
    public void getHouseType(JSCallback callback) {
        LogUtils.d(TAG, "getHouseType()");
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("houseType", "1");
            LogUtils.d(TAG, "getHouseType() data = " + dataJson.toString());
            callback.invoke(dataJson.toString());
        } catch (JSONException e) {
            LogUtils.d(TAG, "getHouseType() error : " + e.getMessage());
        }
    }

    /**
     * Builds the detail block from WXEntryActivity's device info: nodeid and deviceName come from
     * it, while modelid, houseId, domainId and isNeedGeneratePwd are fixed. With no device info,
     * parsing null throws and the catch only logs, so callback never fires.
     */
    @JSMethod
    public void getDetailParams(JSCallback callback) {
        LogUtils.d(TAG, "getDetailParams()");

        try {
            String messageBody = null;
            Context context = mWXSDKInstance.getContext();
            if (context instanceof WXEntryActivity) {
                messageBody = ((WXEntryActivity) context).getDeviceInfo();
            }

            JSONObject jsonObject = new JSONObject(messageBody);
            String nodeId = jsonObject.optString("deviceId");
            String deviceName = jsonObject.optString("deviceName");
            JSONObject dataJson = new JSONObject();
            dataJson.put("nodeid", nodeId);
            dataJson.put("modelid", "0");
            dataJson.put("deviceName", deviceName);
            dataJson.put("houseId", "0");
            dataJson.put("domainId", "0");
            dataJson.put("isNeedGeneratePwd", 0);
            LogUtils.d(TAG, "getDetailParams() data = " + dataJson.toString());
            callback.invoke(dataJson.toString());
        } catch (Exception e) {
            LogUtils.d(TAG, "getDetailParams() error : " + e.getMessage());
        }
    }

    /**
     * Reports {enableShade, online} for a camera, depending on which of two modelId values
     * arrives. For the first, the device info request is chained into the shield status request.
     * Success answers enableShade 1 and any error enableShade 0, both with online from
     * returnStatusToWeex. For the second, the online status request answers enableShade 1 with the
     * integer it returns. Other model ids and parse errors get no callback.
     */
    @JSMethod
    public void getCameraParams(String params, JSCallback jsCallbackSuccess) {
        LogUtils.d(TAG, "getCameraParams() input ：" + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String devId = jsonObject.optString("deviceSerial");
            String modelId = jsonObject.optString("modelId");
            String houseId = jsonObject.optString("houseId");

            if (TextUtils.equals(modelId, "camera-ezviz")) {
                // flatMap uses the arrival of the device info only as the trigger for the shield
                // status request; the string it produces is only logged.
                HKHttpClient.getInstance().getEZDeviceInfo(devId).flatMap(new Function<EZDeviceInfo, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(EZDeviceInfo ezDeviceInfo) throws Exception {
                                return HKHttpClient.getInstance().getCameraShieldStatus(devId);
                            }
                        }
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mCompositeDisposable.add(d);
                            }

                            @Override
                            public void onNext(String s) {
                                LogUtils.d(TAG, "getCameraParams() onNext data = " + s);
                                try {
                                    jsCallbackSuccess.invoke(returnStatusToWeex(1, devId));
                                } catch (Exception e) {
                                    throw new MSmartInternalException(e.getMessage());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.d(TAG, "getCameraParams() onError : " + e.getMessage());
                                if (e instanceof ServerHttpException) {
                                    ServerHttpException httpException = (ServerHttpException) e;
                                    httpException.getErrorCode();
                                }
                                jsCallbackSuccess.invoke(returnStatusToWeex(0, devId));
                            }
                        });
            } else if (TextUtils.equals(modelId, "camera-lorreno")) {
                // No onError is overridden for this request, so a failed status check is handled
                // only inside BaseObserver and gets no answer from this class.
                LCHttpDataApi.checkOnlineStatus(houseId, devId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {

                        JSONObject resultJson = new JSONObject();
                        try {
                            resultJson.put("enableShade", 1);
                            resultJson.put("online", integer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtils.d("get lc camera params : " + resultJson.toString());
                        jsCallbackSuccess.invoke(resultJson.toString());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getCameraParams() error : " + e.getMessage());
        }
    }

    /**
     * Any online status other than 1 is reported as 0, so the page only ever sees 0 or 1. Example:
     * a status of 2 or -1 is sent as online 0.
     */
    private String returnStatusToWeex(int enableShade, String devId) {
        LogUtils.d(TAG, "returnStatusToWeex()");
        int hkDeviceOnLineStatusById = EzCameraManager.getHKDeviceOnLineStatusById(devId);
        if (hkDeviceOnLineStatusById != 1)
            hkDeviceOnLineStatusById = 0;

        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("enableShade", enableShade);
            resultJson.put("online", hkDeviceOnLineStatusById);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = resultJson.toString();
        LogUtils.d(TAG, "returnStatusToWeex() data = " + result);
        return result;
    }

    @JSMethod
    public void backToNative() {
        LogUtils.d(TAG, "backToNative()");
        WXActivityManager.getInstance().pop("");
    }

    /**
     * Loading dialogs work only when the page runs in a WXBaseActivity; in any other context the
     * call is ignored.
     */
    @JSMethod
    public void showLoading() {
        LogUtils.d(TAG, "showLoading()");
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXBaseActivity) {
            ((WXBaseActivity) context).showLoadingDialog(null);
        }
    }

    /**
     * Dismisses the dialog opened by showLoading or showMsgLoading; both use the same
     * WXBaseActivity dialog.
     */
    @JSMethod
    public void hideLoading() {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXBaseActivity) {
            ((WXBaseActivity) context).dismissLoadingDialog();
        }
    }

    /**
     * Expects {"params": message}. Text that is not JSON is logged, and the dialog opens with an
     * empty message.
     */
    @JSMethod
    public void showMsgLoading(String jsonStr) {
        LogUtils.d(TAG, "showMsgLoading() params : " + jsonStr);
        String msg = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            msg = jsonObject.optString("params");
        } catch (Exception e) {
            LogUtils.d(TAG, "showMsgLoading() error : " + e.getMessage());
        }

        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXBaseActivity) {
            LogUtils.d(TAG, "showMsgLoading() msg : " + msg);
            ((WXBaseActivity) context).showLoadingDialog(msg);
        }
    }

    @JSMethod
    public void hideMsgLoading() {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXBaseActivity) {
            ((WXBaseActivity) context).dismissLoadingDialog();
        }
    }

    /**
     * Shows the native toolbar only when flag equals 1; a missing or different flag hides it. JSON
     * that cannot be parsed keeps the default, which is to show it. An empty string returns
     * without any change.
     */
    @JSMethod
    public void showNativeTitle(String jsonString) {
        LogUtils.d(TAG, "showNativeTitle() jsonString : " + jsonString);
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        boolean isShow = true;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int isShowInt = jsonObject.optInt("flag");
            isShow = isShowInt == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXEntryActivity) {
            ((WXEntryActivity) context).updateShowToolBar(isShow);
        } else if (context instanceof WXPageActivity) {
            ((WXPageActivity) context).updateShowToolBar(isShow);
        }
    }

    /**
     * Passes the title, the left and right button visibility and the right button text to the host
     * activity. Missing booleans default to false and missing strings to "".
     */
    @JSMethod
    public void updateTitle(String jsonString) {
        LogUtils.d(TAG, "updateTitle() input : " + jsonString);
        Context context = mWXSDKInstance.getContext();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String title = jsonObject.optString("title");
            boolean showLeft = jsonObject.optBoolean("showLeftBtn");
            boolean showRight = jsonObject.optBoolean("showRightBtn");
            String rightTitle = jsonObject.optString("rightBtnTxt");

            if (context instanceof WXEntryActivity) {
                ((WXEntryActivity) context).updateTitle(title, showLeft, showRight, rightTitle);
            } else if (context instanceof WXPageActivity) {
                ((WXPageActivity) context).updateTitle(title, showLeft, showRight, rightTitle);
            }
        } catch (JSONException e) {
            LogUtils.d(TAG, "updateTitle() error : " + e.getMessage());
        }
    }


    @JSMethod
    public void setNativeBar(String params) {

    }

    /**
     * The params arrive URL-encoded; they are decoded as UTF-8 and parsed with fastjson into
     * message and duration. A missing duration throws while unboxing, but message has already been
     * read, so the toast still shows with duration 0. An empty message is only logged.
     */
    @JSMethod
    public void toast(String params) {
        String msg = "";
        int position = 0;
        if (!TextUtils.isEmpty(params)) {
            try {
                com.alibaba.fastjson.JSONObject jsObject = JSON.parseObject(URLDecoder.decode(params, "utf-8"));
                msg = jsObject.getString("message");
                position = jsObject.getInteger("duration");
            } catch (Exception e) {
                WXLogUtils.e("[WXModalUIModule] alert param parse error ", e);
            }
        }

        if (TextUtils.isEmpty(msg)) {
            WXLogUtils.e("[WXModalUIModule] toast param parse is null ");
        } else {
            ToastUtil.showToastDuration(mWXSDKInstance.getContext(), msg, position);
        }
    }

    /**
     * Lists installed plugins from PluginVerDB rows read as [identifier, modelNum, versionCode].
     * Rows with a null field are skipped. Rows whose plugin files no longer exist are deleted from
     * the database and left out. messageBody only has to be valid JSON; otherwise errorCode is 100
     * and there is no data key.
     */
    @JSMethod
    public void getLocalPlugins(String messageBody, JSCallback callback) {
        LogUtils.d("Plugin", "getLocalPlugins() messageBody = " + messageBody);
        JSONObject resultJson = new JSONObject();
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(messageBody);
            JSONArray pluginArray = new JSONArray();
            List<String[]> list = PluginVerDB.getInstance().query();
            if (list != null && list.size() > 0) {
                for (String[] plugin : list) {
                    // Each row needs at least three entries: index 0 is the identifier, 1 the
                    // model number and 2 the version.
                    if (plugin[0] == null || plugin[1] == null || plugin[2] == null) {
                        continue;
                    }

                    boolean isExist = PluginUpdate.checkPluginFile(plugin[0], plugin[1]);
                    if (isExist) {
                        JSONObject pluginJson = new JSONObject();
                        pluginJson.put("identifier", plugin[0]);
                        pluginJson.put("modelNum", plugin[1]);
                        pluginJson.put("versionCode", plugin[2]);
                        pluginArray.put(pluginJson);
                    } else {
                        PluginVerDB.getInstance().delete(plugin[0], plugin[1]);
                    }
                }
            }
            resultJson.put("data", pluginArray);
        } catch (JSONException e) {
            e.printStackTrace();
            code = 100;
        }
        try {
            resultJson.put("errorCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d("Plugin", "getLocalPlugins() resultJson = " + resultJson.toString());
        callback.invoke(resultJson.toString());
    }

    /**
     * Decodes each snList entry with ModelServerManager.decodeWithDatakey and keeps eight
     * characters from the result, indices 9 through 16. Only results longer than 17 characters
     * contribute, so the output can be shorter than the input. A missing snList throws, which
     * gives errorCode 100 with no data.
     */
    @JSMethod
    public void getSn8(String messageBody, JSCallback callback) {
        LogUtils.d("Plugin", "getSn8() messageBody = " + messageBody);
        JSONObject resultJson = new JSONObject();
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(messageBody);
            LogUtils.d("H5_GET_SN8:" + jsonObject.toString());
            JSONArray snArray = jsonObject.getJSONArray("snList");
            JSONArray snJsonArray = new JSONArray();
            if (snArray != null) {
                int length = snArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        String sn = snArray.getString(i);
                        String snHex = ModelServerManager.decodeWithDatakey(sn);
                        // Example: a result of 18 or 20 characters yields its substring at indices
                        // 9 to 16, while a result of exactly 17 characters is skipped.
                        if (snHex.length() > 17) {
                            snJsonArray.put(snHex.substring(9, 17));
                        }
                    }

                }
            }
            resultJson.put("data", snJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            code = 100;
        }
        try {
            resultJson.put("errorCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d("Plugin", "getSn8() resultJson = " + resultJson.toString());
        callback.invoke(resultJson.toString());
    }

    /**
     * Starts a plugin download and maps PluginUpdate step codes to page answers. Step 1 sends an
     * empty JSONObject rather than a string. Step 7 records identifier, sn8 and versionCode in
     * PluginVerDB and answers errorCode 0. Steps 3 and 6 answer errorCode 100, and every other
     * step is ignored. onError answers errorCode 10, and progress percentages are dropped.
     */
    @JSMethod
    public void downLoadPlugin(String jsonStr, final JSCallback callback) {
        LogUtils.d("Plugin", "downLoadPlugin() messageBody = " + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            final String pluginType = jsonObject.optString("identifier");
            final String modelNum = jsonObject.optString("sn8");
            final String url = jsonObject.optString("url");
            final String versionCode = jsonObject.optString("versionCode");
            SDKContext.getInstance().getDataKey();
            PluginUpdate.downloadPlugin(url, pluginType, modelNum, new PluginUpdate.PluginUpdateCallback() {
                @Override
                public void onStep(int errCode) {
                    LogUtils.d("onStep:" + errCode);
                    if (errCode == 1) {
                        callback.invoke(new JSONObject());
                        return;
                    }

                    int code = -1;
                    if (errCode == 7) {
                        code = 0;
                        // The version is recorded only at step 7, so getLocalPlugins lists the
                        // plugin only from then on, and only while its files exist.
                        PluginVerDB.getInstance().add(pluginType, modelNum, versionCode);
                    } else if (errCode == 3 || errCode == 6) {
                        code = 100;
                    } else {
                        return;
                    }

                    JSONObject resultJson = new JSONObject();
                    try {
                        JSONObject dataJson = new JSONObject();
                        // url is echoed back in data, as "" when absent, next to the raw step code
                        // as status. Example: step 3 for an empty url gives {data:{url:"",
                        // status:3}, errorCode:100}.
                        if (!TextUtils.isEmpty(url)) {
                            dataJson.put("url", url);
                        } else {
                            dataJson.put("url", "");
                        }
                        dataJson.put("status", errCode);
                        resultJson.put("data", dataJson);
                        resultJson.put("errorCode", code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    LogUtils.d("Plugin", "downLoadPlugin() resultJson = " + resultJson.toString());
                    callback.invoke(resultJson.toString());
                }

                @Override
                public void onError(String msg) {
                    LogUtils.d("onError:" + msg);
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("errorCode", 10);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.invoke(resultJson.toString());
                }

                @Override
                public void onPercent(int percent) {

                }

                @Override
                public void onSucceed() {
                    LogUtils.d("onSucceed");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks PluginUpdate for the state of a download and answers every percentage update with
     * {data: {url, status: percent}, errorCode: 0}. Step and error reports are only logged, so a
     * failed query gets no answer.
     */
    @JSMethod
    public void getDownLoadStatus(String messageBody, final JSCallback callback) {
        LogUtils.d("Plugin", "getDownLoadStatus() messageBody = " + messageBody);

        try {
            JSONObject jsonObject = new JSONObject(messageBody);
            final String pluginType = jsonObject.optString("identifier");
            final String modelNum = jsonObject.optString("sn8");
            final String url = jsonObject.optString("url");
            SDKContext.getInstance().getDataKey();
            PluginUpdate.getDownLoadStatus(url, pluginType, modelNum, new PluginUpdate.PluginUpdateCallback() {
                @Override
                public void onStep(int i) {

                }

                @Override
                public void onError(String msg) {
                    LogUtils.d("onError:" + msg);
                }

                @Override
                public void onPercent(int percent) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        JSONObject dataJson = new JSONObject();
                        if (!TextUtils.isEmpty(url)) {
                            dataJson.put("url", url);
                        } else {
                            dataJson.put("url", "");
                        }
                        dataJson.put("status", percent);
                        resultJson.put("data", dataJson);
                        resultJson.put("errorCode", 0);

                        LogUtils.d("Plugin", "getDownLoadStatus() resultJson = " + resultJson.toString());
                        callback.invoke(resultJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSucceed() {
                    LogUtils.d("onSucceed");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a gateway command shaped as {cmd, arg, deviceId} over the shared MQTT client. A key
     * built from the fixed server key plus deviceId is stored under GATEWAY2_ENCRYPT_KEY first;
     * cmd then selects the handling. Most commands decode the reply with the true flag and wrap it
     * with loadGateWay2DataToWeex. Binding answers a fixed success, SystemMainGet goes through
     * getChangeConnectToWeex, and GetBindingStatus adds dsp and uses the false flag. Invalid JSON
     * gets buildBackToH5Date code 1.
     */
    @JSMethod
    public void gwAction(final String data, final JSCallback successCallBack, final JSCallback failCallBack) {
        LogUtils.d("gwAction", "params=" + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String msgCode = jsonObject.optString("cmd");
            String msgBody = jsonObject.optString("arg");
            String deviceId = jsonObject.optString("deviceId");
            String serverKey = "GATEWAY_SERVER_KEY_PLACEHOLDER";

            // Example: deviceId "1234" gives encryptKey an input of the fixed key followed by
            // "1234"; a missing deviceId appends nothing.
            StringBuffer buffer = new StringBuffer();
            buffer.append(serverKey).append(deviceId);
            String encryptKey = MSmartMQTTUtils.encryptKey(buffer.toString());
            Timber.tag("gwAction").d("encryptKey =" + encryptKey);
            PreferencesManager.getInstance(SDKContext.getInstance().getContext()).setParam("GATEWAY2_ENCRYPT_KEY", encryptKey);

            // Publish failures on the MQTT paths pass only the exception message to failCallBack,
            // not the {errorCode, msg} envelope that the HTTP paths use.
            if (TextUtils.equals(msgCode, "GetGatewayInfo")
                    || TextUtils.equals(msgCode, "SystemDefault")
                    || TextUtils.equals(msgCode, "GetWifiap")
                    || TextUtils.equals(msgCode, "SetWifiap")
                    || TextUtils.equals(msgCode, "GetApList")
                    || TextUtils.equals(msgCode, "SetWan")
                    || TextUtils.equals(msgCode, "SetDhcp")
                    || TextUtils.equals(msgCode, "GetDhcpd")
                    || TextUtils.equals(msgCode, "SetLoginPassword")
                    || TextUtils.equals(msgCode, "GatewayListGet")
                    ) {
                final MSmartMQTTMessage gwMessage = MSmartMQTTMessageCollection.getMessageFromWeex(data, true);
                mqttMessageIdList.add(gwMessage.getMessageId());
                MSmartMQTTClientManager.getSingleMQTTClient().publishMessage(gwMessage, new MSmartMQTTCallback() {
                    @Override
                    public void onResponse(String topic, MqttMessage message) {
                        String decodedMessage = MSmartMQTTUtils.decodeAES(message.getPayload(), true);
                        LogUtils.d("gwAction", "decode message:" + decodedMessage);
                        String loadData = loadGateWay2DataToWeex(decodedMessage);
                        successCallBack.invoke(loadData);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtils.d("gwAction", "publishMessage onFailure:" + e.getMessage());
                        failCallBack.invoke(e.getMessage());
                    }
                });
            } else if (TextUtils.equals(msgCode, "Binding")) {
                final MSmartMQTTMessage gwMessage = MSmartMQTTMessageCollection.getMessageFromWeex(data, true);
                mqttMessageIdList.add(gwMessage.getMessageId());
                MSmartMQTTClientManager.getSingleMQTTClient().publishMessage(gwMessage, new MSmartMQTTCallback() {
                    @Override
                    public void onResponse(String topic, MqttMessage message) {
                        // The reply payload is never decoded here: any reply counts as success,
                        // and the page receives resultCode 0 wrapped with code 0.
                        JSONObject result = new JSONObject();
                        try {
                            result.put("resultCode", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String json = MSmartMQTTUtils.buildBackToH5Date(result, 0);
                        successCallBack.invoke(json);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtils.d("gwAction", "publishMessage onFailure:" + e.getMessage());
                        failCallBack.invoke(e.getMessage());
                    }
                });
            } else if (TextUtils.equals(msgCode, "SystemMainGet")) {
                //特殊处理 模拟WAN口连接
                getChangeConnectToWeex(data, successCallBack, failCallBack);
            } else if (TextUtils.equals(msgCode, "SetDhcpd")) {
                try {
                    // arg is parsed as JSON first, so an arg that is not JSON fails here with its
                    // message. In this branch, a null message from getMessageFromWeex is answered
                    // with "Invalid parameters".
                    JSONObject msg = new JSONObject(msgBody);
                    msg.optString("ip");

                    final MSmartMQTTMessage gwMessage = MSmartMQTTMessageCollection.getMessageFromWeex(data, true);
                    if (gwMessage != null) {
                        mqttMessageIdList.add(gwMessage.getMessageId());
                        MSmartMQTTClientManager.getSingleMQTTClient().publishMessage(gwMessage, new MSmartMQTTCallback() {
                            @Override
                            public void onResponse(String topic, MqttMessage message) {
                                String realMessage = MSmartMQTTUtils.decodeAES(message.getPayload(), true);
                                String loadData = loadGateWay2DataToWeex(realMessage);
                                successCallBack.invoke(loadData);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                LogUtils.d("gwAction", "publishMessage onFailure:" + e.getMessage());
                                failCallBack.invoke(e.getMessage());
                            }
                        });
                    } else {
                        failCallBack.invoke("Invalid parameters");
                    }
                } catch (Exception e) {
                    failCallBack.invoke(e.getMessage());
                }
            } else if (TextUtils.equals(msgCode, "GetBindingStatus")) {
                // arg is edited in place and the whole request is serialised again, so the message
                // carries dsp next to the page's own fields. The false flag is used both to build
                // the message and to decode its reply.
                JSONObject jObject = jsonObject.optJSONObject("arg");
                jObject.put("dsp", "MideaZY");
                final MSmartMQTTMessage gwMessage = MSmartMQTTMessageCollection.getMessageFromWeex(jsonObject.toString(), false);
                mqttMessageIdList.add(gwMessage.getMessageId());
                MSmartMQTTClientManager.getSingleMQTTClient().publishMessage(gwMessage, new MSmartMQTTCallback() {
                    @Override
                    public void onResponse(String topic, MqttMessage message) {
                        String decodedMessage = MSmartMQTTUtils.decodeAES(message.getPayload(), false);
                        String loadData = loadGateWay2DataToWeex(decodedMessage);
                        successCallBack.invoke(loadData);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LogUtils.d("gwAction", "publishMessage onFailure:" + e.getMessage());
                        failCallBack.invoke(e.getMessage());
                    }
                });
            } else {
                final MSmartMQTTMessage gwMessage = MSmartMQTTMessageCollection.getMessageFromWeex(data, true);
                mqttMessageIdList.add(gwMessage.getMessageId());
                MSmartMQTTClientManager.getSingleMQTTClient().publishMessage(gwMessage, new MSmartMQTTCallback() {
                    @Override
                    public void onResponse(String topic, MqttMessage message) {
                        String realMessage = MSmartMQTTUtils.decodeAES(message.getPayload(), true);
                        LogUtils.d("gwAction", "decode message:" + realMessage);
                        String loadData = loadGateWay2DataToWeex(realMessage);
                        successCallBack.invoke(loadData);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        failCallBack.invoke(e.getMessage());

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            failCallBack.invoke(MSmartMQTTUtils.buildBackToH5Date(new JSONObject(), 1));
        }
    }

    /**
     * Holds the multicast lock while BoshengUserManager.requestBackAudio runs and releases it on
     * the result or the error. Errors are also answered through cbSuccess, with the error message
     * as the body, so the callback alone does not tell the page which happened.
     */
    @JSMethod
    public void sendBoshengData(String data, final JSCallback cbSuccess) {
        LogUtils.d("sendBoshengData() param ：" + data);
        acquireWifiMulticastLock();
        BoshengUserManager.getInstance().requestBackAudio(data).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String body) {
                        LogUtils.d("sendBoshengData() result ：" + body);
                        releaseWifiMulticastLock();
                        cbSuccess.invoke(body);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d("sendBoshengData() error ：" + e.getMessage());
                        releaseWifiMulticastLock();
                        cbSuccess.invoke(e.getMessage());
                    }
                });
    }

    /**
     * Monitor id from the latest registerBoshengStausNotify call, kept so that onActivityDestroy
     * can unregister its UDP listener. It is overwritten even when registration is refused.
     */
    public String mBoshengUdpMonitorId = null;

    /**
     * Registers a UDP status listener once per monitor id and port. Registration needs a non-empty
     * udpMonitorId and deviceId, a udpRevPort above 0, and no listener already registered. Each
     * received message is then fired as the global event notifyBoshengStausChange with {data:
     * message}, and the call answers errorCode 0. An unmet condition or invalid JSON answers
     * errorCode 100. Listener failures are not reported.
     */
    @JSMethod
    public void registerBoshengStausNotify(String jsonStr, JSCallback cbSuccess) {
        LogUtils.d("registerBoshengStausNotify() param ：" + jsonStr);
        String resultJson;
        JSONObject dataJson = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            mBoshengUdpMonitorId = jsonObject.optString("udpMonitorId");
            String deviceId = jsonObject.optString("deviceId");
            int revPort = jsonObject.optInt("udpRevPort", 0);
            boolean isRegisterUdpListener = BoshengUserManager.getInstance().isRegisterUdpCallback(mBoshengUdpMonitorId, revPort);
            LogUtils.d(TAG, "registerBoshengStausNotify() udpMonitorId = " + mBoshengUdpMonitorId + ",udpRevPort = " + revPort + ",isRegisterUdpListener = " + isRegisterUdpListener);
            if (!TextUtils.isEmpty(mBoshengUdpMonitorId) && !TextUtils.isEmpty(deviceId) && revPort > 0 && !isRegisterUdpListener) {
                BoshengUserManager.getInstance().addUdpCallback(mBoshengUdpMonitorId, revPort, 1, new BoShengUdpCallback() {
                    @Override
                    public void onSuccess(int errCode, String msg) {
                        LogUtils.d(TAG, "ReceiveUdpMsg data = " + msg);

                        Map<String, Object> map = new HashMap<>();
                        map.put("data", msg);
                        mWXSDKInstance.fireGlobalEventCallback("notifyBoshengStausChange", map);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {

                    }
                });
                resultJson = buildBoshengBackToH5Date(dataJson, 0);
            } else {
                resultJson = buildBoshengBackToH5Date(dataJson, 100);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultJson = buildBoshengBackToH5Date(dataJson, 100);
        }

        cbSuccess.invoke(resultJson);
    }


    /**
     * Removes the listener for udpMonitorId without answering the page; invalid JSON passes null
     * as the id.
     */
    @JSMethod
    public void unRegisterBoshengStausNotify(String jsonStr, JSCallback cbSuccess) {
        LogUtils.d("unRegisterBoshengStausNotify() param ：" + jsonStr);
        String udpMonitorId;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            udpMonitorId = jsonObject.optString("udpMonitorId");
        } catch (JSONException e) {
            udpMonitorId = null;
            e.printStackTrace();
        }
        BoshengUserManager.getInstance().unRegisterUdpCallback(udpMonitorId);
    }

    /**
     * Called by GatewayFindService when the gateway search fails. It shows a toast, dismisses the
     * loading dialog opened by openNativeWifiPage, and opens the system Wi-Fi settings. The page
     * itself is not called back.
     */
    @Override
    public void onError(Exception e) {
        ToastUtil.showToast(mWXSDKInstance.getContext(), "没有找到三代网关，请确认网关与手机连接在同一个局域网");
        DialogUtils.dismissLoadingDialog(mWXSDKInstance.getContext());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorCode", -1);
            jsonObject.put("errorMsg", "没有找到三代网关，请确认网关与手机连接在同一个局域网");
        } catch (JSONException e1) {
            Timber.e(e1.getMessage());
        }
        /*跳转到wifi页面*/
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * Called when the gateway search receives a UDP reply. The ip and mac are only logged; the
     * page gets the current SSID through the global event receiveWifiMsg, and then the loading
     * dialog closes.
     */
    @Override
    public void onReceive(HashMap<String, String> message) {
        LogUtils.d("gwAction", "received broadcast ip=" + message.get("ip") + " and mac=" + message.get("mac"));
        LogUtils.d("gwAction", "router ip is :" + WifiUtil.getInstance(mWXSDKInstance.getContext()).getCurrentIp());
        LogUtils.d("gwAction", "phone ip is:" + DeviceUtils.getIPAddressUsingWifi());
        String ssid = WifiUtil.getInstance(mWXSDKInstance.getContext()).getCurrentSSID();
        Map<String, Object> map = new HashMap<>();
        map.put("selectedWifiName", ssid);
        mWXSDKInstance.fireGlobalEventCallback("receiveWifiMsg", map);
        DialogUtils.dismissLoadingDialog(mWXSDKInstance.getContext());
    }


    /**
     * Builds the envelope {msg, data, errorCode}, where msg is "ok" only for code 0. Example: code
     * 100 with an empty object gives {"msg":"fail","data":{},"errorCode":100}.
     */
    public static String buildBoshengBackToH5Date(JSONObject resultJson, int code) {
        JSONObject object = new JSONObject();
        try {
            object.put("msg", code == 0 ? "ok" : "fail");
            object.put("data", resultJson);
            object.put("errorCode", code);
        } catch (Exception e) {

        }
        return object.toString();
    }

    /**
     * 通知WEEX 该微网关的重连情况
     */
    private void getChangeConnectToWeex(String params, JSCallback successCallBack, JSCallback failCallback) {
        // Publishes the SystemMainGet command as it is. When arg holds a randomcode, it also asks
        // the server through findDeviceByWan. Both paths report through the same callbacks, so the
        // page can get one answer from each. The message id is not added to mqttMessageIdList.
        try {
            JSONObject jsonObject = new JSONObject(params);
            JSONObject argJson = jsonObject.optJSONObject("arg");
            String randomCode = argJson.optString("randomcode");

            MSmartMQTTClientManager.getSingleMQTTClient().publishMessage(MSmartMQTTMessageCollection.getMessageFromWeex(params, true), new MSmartMQTTCallback() {

                @Override
                public void onFailure(Exception e) {
                    failCallback.invoke(e.getMessage());
                }

                @Override
                public void onResponse(String topic, MqttMessage message) {
                    String decodedMessage = MSmartMQTTUtils.decodeAES(message.getPayload(), true);
                    LogUtils.d("gwAction", "decode message:" + decodedMessage);
                    String loadData = loadGateWay2DataToWeex(decodedMessage);
                    successCallBack.invoke(loadData);
                }
            });

            if (!TextUtils.isEmpty(randomCode)) {
                DeviceModelManager.getInstance().findDeviceByWan(randomCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<MSHomeResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mCompositeDisposable.add(d);
                            }

                            @Override
                            public void onNext(MSHomeResponse s) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s.getData());
                                    String sn = jsonObject.optString("sn");
                                    String resultJson;
                                    JSONObject object = new JSONObject();
                                    // An empty sn gives an empty object with code 1. Otherwise a
                                    // synthetic SystemMainGet response is built with connected 1
                                    // and dataFrom WLAN, using the server's msgId as messageId.
                                    if (TextUtils.isEmpty(sn)) {
                                        /*查找网关失败*/
                                        resultJson = MSmartMQTTUtils.buildBackToH5Date(object, 1);
                                    } else {
                                        object.put("sendId", "1");
                                        object.put("reveId", "6");
                                        object.put("messageId", s.getMsgId());
                                        object.put("cmd", "SystemMainGet");
                                        object.put("direction", "response");
                                        /*构建返回给weex成功返回*/
                                        JSONObject tempJsonObject = new JSONObject();
                                        tempJsonObject.put("resultCode", 0);
                                        tempJsonObject.put("connected", 1);
                                        tempJsonObject.put("dataFrom", "WLAN");
                                        object.put("arg", tempJsonObject);
                                        resultJson = MSmartMQTTUtils.buildBackToH5Date(object, 0);
                                    }
                                    successCallBack.invoke(resultJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    failCallback.invoke(buildJSFailCallback(900000000, e.getMessage()));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof ServerHttpException) {
                                    ServerHttpException httpException = (ServerHttpException) e;
                                    failCallback.invoke(buildJSFailCallback(httpException.getErrorCode(), httpException.getMessage()));
                                } else if (e instanceof APPInternalException) {
                                    APPInternalException appInternalException = (APPInternalException) e;
                                    failCallback.invoke(buildJSFailCallback(appInternalException.getErrorCode(), appInternalException.getMessage()));
                                } else {
                                    failCallback.invoke(buildJSFailCallback(900000001, e.getMessage()));
                                }
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            failCallback.invoke(buildJSFailCallback(900000000, e.getMessage()));
        }
    }

    /**
     * Parses comma-separated decimal numbers into bytes by narrowing each int, so both 170 and -86
     * give the byte 0xAA. An entry that does not parse is logged and its byte stays 0; null input
     * returns null. Example: "170,3,x" gives {-86, 3, 0}.
     */
    private byte[] decStringToBytes(String values) {
        if (values == null)
            return null;
        String[] valueArray = values.split(",");
        byte[] dataBuffer = new byte[valueArray.length];
        for (int i = 0; i < valueArray.length; i++) {
            try {
                dataBuffer[i] = (byte) Integer.parseInt(valueArray[i]);
            } catch (Exception e) {
                LogUtils.i("decStringToBytes", e.getMessage());
            }

        }
        return dataBuffer;
    }

    /**
     * Joins bytes as signed decimals separated by commas, so 0xAA prints as -86; null gives an
     * empty string. Example: {-86, 3} gives "-86,3".
     */
    private String bytesToDecString(byte[] values) {
        String result = "";

        if (values == null) {
            return result;
        }

        for (int i = 0; i < values.length; i++) {
            result += values[i];
            if (i != values.length - 1) {
                result = result + ",";
            }
        }
        return result;
    }

    /**
     * Sends raw bytes to the device named in WXEntryActivity's device info and answers with the
     * device's reply. messageBody is either JSON {"messageBody": [int, ...]} or a comma-separated
     * decimal string. With no device info, the failure callback gets null. A reply is answered as
     * {messageBody: "[...]" with unsigned values, errorCode: 0}, and errors as {errorMessage,
     * errorCode}.
     */
    @JSMethod
    public void startCmdProcess(String messageBody, JSCallback callback, final JSCallback callBackFailed) {
        LogUtils.d(TAG, "startCmdProcess() messageBody :" + messageBody);
        String msgBody = null;
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXEntryActivity) {
            msgBody = ((WXEntryActivity) context).getDeviceInfo();
        }

        if (TextUtils.isEmpty(msgBody)) {
            callBackFailed.invoke(null);
            return;
        }

        String devId = null;
        String deviceSN = null;

        LogUtils.d(TAG, "startCmdProcess() deviceId = " + devId + ", deviceSn =" + deviceSN);

        try {
            JSONObject jsonObject = new JSONObject(msgBody);
            devId = jsonObject.optString("deviceId");
            deviceSN = jsonObject.optString("deviceSn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] arrayValue = null;
        // Each int in the JSON array is narrowed to a byte, so values 128 to 255 become negative
        // bytes with the same bit pattern.
        if (messageBody.startsWith("{")) {
            //iot：设备sdk发送数据方式传递的字节数据
            try {
                JSONObject object = new JSONObject(messageBody);
                JSONArray jsonArray = object.getJSONArray("messageBody");
                arrayValue = new byte[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayValue[i] = (byte) jsonArray.getInt(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When no channel exists for the serial number, one is created and registered with
        // DevicePoolManager before the send.
        DeviceChannel channel = DevicePoolManager.getInstance().getDeviceChannelBySN(deviceSN);
        if (channel == null) {
            channel = new DeviceChannel(deviceSN, devId);
            DevicePoolManager.getInstance().addDeviceChannel(channel);
        }
        // The JSON array is used when it was built; otherwise the whole messageBody is read as
        // comma-separated decimals.
        byte[] sendBytes = arrayValue != null ? arrayValue : decStringToBytes(messageBody);
        final String finalDevId = devId;
        ((MSmartUserDeviceManagerProxy) MSmartSDK.getInstance().getSDKManager("device_manager")).
                sendDeviceData(devId, sendBytes, new MSmartDataCallback<byte[]>() {
                    @Override
                    public void onComplete(byte[] bytes) {
                        // A null reply, an empty device id, an 0xAA frame shorter than its stated
                        // length, or a frame that does not start with 0xAA each end without any
                        // callback.
                        if (bytes != null) {
                            if (TextUtils.isEmpty(finalDevId)) {
                                LogUtils.d(TAG, "startCmdProcess() onComplete devId is Empty!");
                                return;
                            }

                            byte[] dataBuffer = null;
                            // -86 is 0xAA as a signed byte. In that case bytes[1] is read unsigned
                            // as a count, and count + 1 bytes are kept while anything after them
                            // is dropped. Example: bytes[1] = 0x0B keeps 12 bytes, and a reply
                            // shorter than 12 is logged and dropped.
                            if (-86 == bytes[0]) {
                                int rawDataCount = 0xff & bytes[1],
                                        dataLen = rawDataCount + 1;
                                dataBuffer = new byte[dataLen];
                                if (bytes.length < dataLen) {
                                    LogUtils.d(TAG, "startCmdProcess() dada is wrong!");
                                    return;
                                }
                                System.arraycopy(bytes, 0, dataBuffer, 0, dataLen);
                            } else {
                                dataBuffer = bytes;
                            }

                            LogUtils.d(TAG, "startCmdProcess() devId:" + finalDevId + ",data:" + bytesToDecString(dataBuffer));

                            if (dataBuffer[0] != (byte) 0xAA) {
                                LogUtils.d(TAG, "startCmdProcess()  0xAO设备异常主动上报事件。");
                                return;
                            }

                            try {
                                JSONObject resultJson = new JSONObject();

                                JSONArray jsonArray = new JSONArray();
                                int len = dataBuffer.length;
                                for (int i = 0; i < len; i++) {
                                    // Masking with 0xFF sends each byte as a value from 0 to 255,
                                    // so 0xAA goes out as 170 rather than -86. messageBody holds
                                    // this array as a JSON string, not as a nested array.
                                    int value = 0xFF & dataBuffer[i];
                                    jsonArray.put(value);
                                }
                                resultJson.put("messageBody", jsonArray.toString());

                                resultJson.put("errorCode",0);
                                callback.invoke(resultJson.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(MSmartErrorMessage msmartErrorMessage) {
                        // An empty device id suppresses the error answer as well, so no callback
                        // fires.
                        if (TextUtils.isEmpty(finalDevId)) {
                            LogUtils.d(TAG, "startCmdProcess() onError devId is Empty!");
                            return;
                        }

                        int errorCode = msmartErrorMessage.getErrorCode();
                        String msg = msmartErrorMessage.getErrorMessage();

                        LogUtils.d(TAG, "startCmdProcess() errorCode = " + errorCode + ", msg = " + msg + ",devId = " + finalDevId);

                        // Codes 4032, 4106 and 1009 are only logged here. Whatever the code, the
                        // page receives it together with the error message, or "TimeOut" when the
                        // message is empty.
                        if (errorCode == 4032 ||
                                errorCode == 4106 ||
                                errorCode == 1009) {
                            LogUtils.d(TAG, "startCmdProcess() jumpOtherPlugin:" + errorCode + ",msg:" + msg);
                            if (errorCode == 4032 ||
                                    errorCode == 4106 ||
                                    errorCode == 1009) {
                                LogUtils.d(TAG, "startCmdProcess() send data timeout!");
                                LogUtils.d(TAG, "startCmdProcess() ----------CALL_RECEIVE------------: null ");
                            }

                            if (errorCode == 4356 &&
                                    msmartErrorMessage.getSubErrorCode() == 3128) {
                                Context context = mWXSDKInstance.getContext();
                                if (context != null) {
                                    Toast.makeText(context, msmartErrorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                            if (errorCode == 4356) {
                                errorCode = msmartErrorMessage.getSubErrorCode();
                            }

                            LogUtils.d(TAG, "startCmdProcess() jumpOtherPlugin:" + errorCode + ",msg:" + msg);
                        }

                        JSONObject resultJson = new JSONObject();
                        try {
                            resultJson.put("errorMessage", TextUtils.isEmpty(msg) ? "TimeOut" : msg);
                            resultJson.put("errorCode", errorCode);
                            if (callBackFailed != null) {
                                callBackFailed.invoke(resultJson.toString());
                            }
                        } catch (JSONException e) {
                            LogUtils.d(TAG, "startCmdProcess() error : " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Returns the host activity's nav bar height as a decimal string, or "0" when the host is
     * neither WXEntryActivity nor WXPageActivity.
     */
    @JSMethod
    public void getNavBarHeight(JSCallback callback) {
        LogUtils.d(TAG, "getNavBarHeight()");
        int height = 0;

        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXEntryActivity) {
            height = ((WXEntryActivity) context).getNavBarHeight();
        } else if (context instanceof WXPageActivity) {
            height = ((WXPageActivity) context).getNavBarHeight();
        }

        LogUtils.d(TAG, "getNavBarHeight() height : " + height);
        try {
            callback.invoke(String.valueOf(height));
        } catch (Exception e) {
            LogUtils.d(TAG, "getNavBarHeight() error : " + e.getMessage());
        }
    }

    /**
     * Resumes the flow that connectDevice started, chosen by mConfigDeviceType. Appliances resume
     * through DeviceConfigManager, and gateways do too when params has isIoTSDK 1. Otherwise,
     * AP-style gateway runs (mConfigType 1 or 3) resume through DeviceApConfigHelper and take the
     * multicast lock again only when resuming succeeds. An AP Wi-Fi change resumes through
     * DeviceApWifiChangeHelper. With no network, a toast is shown and nothing resumes.
     */
    @JSMethod
    public void resumeConnectDevice(String params) {
        LogUtils.i("Weex method resumeConnectDevice " + params);
        if (!NetUtils.isNetworkAvailable(mWXSDKInstance.getContext())) {
            ToastUtil.showToast(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString(R.string.no_network_tips));
            return;
        }

        if (mConfigDeviceType == CONFIG_DEVICE_TYPE_WIFI_APPLIANCE) {
            DeviceConfigManager.getInstance().resumeConfigDeviceByOpenSDK();
        } else if (mConfigDeviceType == CONFIG_DEVICE_TYPE_GATEWAY) {
            //  {isIoTSDK：1=\使用iot sdk}
            int isIoTSDK = 0;
            try {
                JSONObject jsonObject = new JSONObject(params);
                isIoTSDK = jsonObject.optInt("isIoTSDK", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isIoTSDK == 1) {
                DeviceConfigManager.getInstance().resumeConfigDeviceByOpenSDK();
            } else {
                if ((mConfigType == 1 || mConfigType == 3)) {
                    boolean bResumeSuc = DeviceApConfigHelper.getInstance().resumeConfigureDevice();
                    if (bResumeSuc) {
                        acquireWifiMulticastLock();
                    }
                }
            }
        } else if (mConfigDeviceType == CHANGE_WIFI_GATEWAY) {
            DeviceApWifiChangeHelper.getInstance().resumeConfigureDevice();
        }
    }

    /**
     * Starts pairing from the page's JSON. deviceType "16" selects gateway handling. With
     * gatewaySwitchWifi "0", the gateway is paired through the IoT SDK when isIoTSDK is 1,
     * otherwise through gatewayConfigNew. With "1", its Wi-Fi is changed by AP (configureType 1)
     * or by ElianConfigChange (configureType 4). Any other deviceType pairs an appliance through
     * deviceConfig. Results arrive as receiveConnectResult events, and invalid JSON returns
     * silently.
     */
    @JSMethod
    public void connectDevice(String params) {
        LogUtils.i("Weex method connectDevice " + params);
        JSONObject result = null;
        try {
            result = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (result == null) {
            return;
        }

        String wifiName = result.optString("wifiName");
        String wifiPassword = result.optString("wifiPassword");
        String deviceType = result.optString("deviceType");
        String masterHouseId = result.optString("houseId");
        String accessToken = result.optString("accessToken");
        LogUtils.i("Weex method connectDevice accessToken : " + accessToken);

        /*网关单独配置*/
        if ("16".equals(deviceType)) {
            //配网方式 1：如果为AP配网  4:如果为elian 配网 (网关配网模式)
            int configureType = 5;
            // configureType defaults to 5 for gateways when absent. Unless isIoTSDK is 1, that
            // sends gatewayConfigNew down the ElianConfig path, because only 1 and 3 count as AP.
            if (result.has("configureType")) {
                configureType = result.optInt("configureType");
            }
            //  {isIoTSDK：1=\使用iot sdk}
            int isIoTSDK = 0;
            if (result.has("isIoTSDK")) {
                isIoTSDK = result.optInt("isIoTSDK");
            }
            String deivceSSID = result.optString("deivceSSID", "");
            String houseName = result.optString("houseName");
            /*是否需要切换网关的wifi 0:不需要 1:需要*/
            String gatewaySwitchWifi = result.optString("gatewaySwitchWifi");
            String gatewayId = result.optString("gatewayId");
            LogUtils.d("switchWifi:" + gatewaySwitchWifi + " gatewayId:" + gatewayId);
            // Any other gatewaySwitchWifi value, or a configureType other than 1 or 4 under "1",
            // starts nothing and sends no event. The Elian change path leaves mConfigDeviceType as
            // it was, so resumeConnectDevice and cancleConfigureNetwork do not reach
            // mElianConfigChange.
            if ("0".equals(gatewaySwitchWifi)) {
                mConfigDeviceType = CONFIG_DEVICE_TYPE_GATEWAY;
                if (isIoTSDK == 1) {
                    gatewayConfigByOpenSdk(accessToken, wifiName, wifiPassword, configureType, deivceSSID, houseName, masterHouseId);
                } else {
                    gatewayConfigNew(wifiName, wifiPassword, configureType, deivceSSID, houseName, masterHouseId);
                }
            } else if ("1".equals(gatewaySwitchWifi)) {
                /*如果是AP模式 */
                if (configureType == 1) {
                    mConfigDeviceType = CHANGE_WIFI_GATEWAY;
                    changeGateWifiByAP(gatewayId, wifiName, wifiPassword, configureType, deivceSSID, houseName, masterHouseId);
                }
                /*如果是elian模式 */
                else if (configureType == 4) {
                    changeGateWayWifiByElian(wifiPassword, gatewayId, masterHouseId);
                }
            }
        } else {/*一代（不是网关 ）配网*/
            mConfigDeviceType = CONFIG_DEVICE_TYPE_WIFI_APPLIANCE;
            // For appliances configureType has no default, so a missing value reads as 0 and
            // deviceConfig rejects it with error 10000.
            int configureType = result.optInt("configureType");
            String deivceSSID = result.optString("deivceSSID");
            LogUtils.d("configType:" + configureType + " deviceSSID:" + deivceSSID + " gatewayID:" + result.optString("gatewayId"));
            deviceConfig(accessToken, wifiName, wifiPassword, configureType, deivceSSID, masterHouseId);
        }
    }

    /**
     * Pairs an appliance through DeviceConfigManager. configType 1 or 3 builds AP parameters, and
     * 2 or 4 builds DeviceKLConfigParams with TYPE_MLC; any other value fires error 10000, and an
     * empty accessToken fires 4000 before that. Progress is reduced to step 1 or 2. Completion is
     * step 3 with the appliance id and the house id.
     */
    private void deviceConfig(String accessToken, String wifiName, String wifiPassword, int configType, String deivceSSID, String masterHouseId) {
        LogUtils.i("deviceConfig accessToken：" + accessToken + " ，routerSSID : " + wifiName
                + " , routerPwd : " + wifiPassword + " , configType : " + configType + " , deviceSSID : " + deivceSSID
                + " , houseID : " + masterHouseId);
        if (TextUtils.isEmpty(accessToken)) {
            connectDeviceFireGlobalEvent(4000, "AccessToken is empty!", null);
            return;
        }

        // capabilities is the security string of the router's entry in the last Wi-Fi scan, or
        // null when the router was not among the results.
        String capabilities = getCapabi(wifiName);
        DeviceConfigParams params = null;
        ConfigType type = null;

        switch (configType) {
            case 1:
            case 3: // 3红外配网与AP模式一样
                params = new com.branoro.iot.sdk.config.ap.DeviceApConfigParams(mWXSDKInstance.getContext(), deivceSSID, wifiName, capabilities, wifiPassword);
                type = ConfigType.TYPE_AP;
                break;
            case 2:
            case 4:
                DeviceKLConfigParams mlcParams = new DeviceKLConfigParams();
                mlcParams.setDeviceSSID(deivceSSID);
                mlcParams.setRouterSSID(wifiName);
                mlcParams.setRouterPassword(wifiPassword);
                mlcParams.setRouterSecurityParams(capabilities);
                params = mlcParams;
                type = ConfigType.TYPE_MLC;
                break;
        }

        if (params == null || type == null) {
            connectDeviceFireGlobalEvent(10000, "Params or configType is Empty!", null);
            return;
        }
        params.setContext(mWXSDKInstance.getContext());

        // The token is set on the SDK before configuration starts, as on every SDK pairing path in
        // this module.
        MideaSDK.getInstance().setAccessToken(accessToken);
        DeviceConfigManager.getInstance().configDeviceByOpenSDK(type, params, masterHouseId, new DeviceConfigListener() {
            @Override
            public void onError(MideaErrorMessage error) {
                // Error 4356 is reported by its sub-code and every other error by its own code,
                // the same rule every pairing callback in this module follows.
                if (error.getErrorCode() == 4356) {
                    connectDeviceFireGlobalEvent(error.getSubErrorCode(), error.getErrorMessage(), null);
                } else {
                    connectDeviceFireGlobalEvent(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }

            @Override
            public void onComplete(String applianceId) {
                connectDeviceFireGlobalEvent(0, null,
                        getConnectDeviceJson(3, applianceId, "", masterHouseId));
            }

            @Override
            public void onProgressUpdate(DeviceConfigStep step) {
                int localStep = 1;
                // An SDK step of 2 or more is shown as step 2, and anything lower or a null step
                // as step 1. Example: SDK step 5 is sent as 2.
                if (step != null && step.getStep() >= 2) {
                    localStep = 2;
                }
                connectDeviceFireGlobalEvent(0, null,
                        getConnectDeviceJson(localStep, null, null, null));
            }
        });
    }

    /**
     * Gateway counterpart of deviceConfig. It always uses AP parameters and TYPE_AP whatever
     * configType is, with the same token check, step mapping and error mapping. configType is
     * stored in mConfigType for cancleConfigureNetwork, but no multicast lock is taken on this
     * path.
     */
    private void gatewayConfigByOpenSdk(String accessToken, String wifiName, String wifiPassword, int configType, String deivceSSID, String houseName, String masterHouseId) {
        if (TextUtils.isEmpty(accessToken)) {
            connectDeviceFireGlobalEvent(4000, "AccessToken is empty!", null);
            return;
        }

        mConfigType = configType;
        String capabilities = getCapabi(wifiName);
        DeviceConfigParams params = new com.branoro.iot.sdk.config.ap.DeviceApConfigParams(mWXSDKInstance.getContext(), deivceSSID, wifiName, capabilities, wifiPassword);
        ConfigType type = ConfigType.TYPE_AP;

        if (params == null || type == null) {
            connectDeviceFireGlobalEvent(10000, "Params or configType is Empty!", null);
            return;
        }
        params.setContext(mWXSDKInstance.getContext());

        MideaSDK.getInstance().setAccessToken(accessToken);
        DeviceConfigManager.getInstance().configDeviceByOpenSDK(type, params, masterHouseId, new DeviceConfigListener() {
            @Override
            public void onError(MideaErrorMessage error) {
                if (error.getErrorCode() == 4356) {
                    connectDeviceFireGlobalEvent(error.getSubErrorCode(), error.getErrorMessage(), null);
                } else {
                    connectDeviceFireGlobalEvent(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }

            @Override
            public void onComplete(String applianceId) {
                connectDeviceFireGlobalEvent(0, null,
                        getConnectDeviceJson(3, applianceId, "", masterHouseId));
            }

            @Override
            public void onProgressUpdate(DeviceConfigStep step) {
                int localStep = 1;
                if (step != null && step.getStep() >= 2) {
                    localStep = 2;
                }
                connectDeviceFireGlobalEvent(0, null,
                        getConnectDeviceJson(localStep, null, null, null));
            }
        });
    }

    /**
     * Pairs a gateway without the IoT SDK. The multicast lock is taken first and released on
     * completion or error. configType 1 or 3 runs DeviceApConfigHelper with the router's SSID,
     * BSSID, password, the security strings and a random code; any other type runs ElianConfig.
     * Events use the same step 1, 2 and 3 shape as deviceConfig.
     */
    private void gatewayConfigNew(String wifiName, String wifiPassword, int configType,
                                  String deivceSSID, String houseName, String masterHouseId) {
        LogUtils.i("gatewayConfig  routerSSID : " + wifiName
                + ",routerPwd : " + wifiPassword
                + ",configType : " + configType
                + " , houseName : " + houseName
                + " , houseID : " + masterHouseId);
        acquireWifiMulticastLock();
        mConfigType = configType;
        if (configType == 1 || configType == 3) { // 1AP配网 3红外配网与AP模式一样
            String capabilities = getCapabi(wifiName);
            String bssid = NetworkUtil.scanBSSID(mWXSDKInstance.getContext(), wifiName);
            DeviceApConfigParams configParams = new DeviceApConfigParams();
            configParams.setHouseID(masterHouseId);
            configParams.setRouterSSID(wifiName);
            configParams.setRouterSecurityParams(capabilities);
            configParams.setRouterBSSID(bssid);
            configParams.setRouterPassword(wifiPassword);
            configParams.setDeviceSSID(deivceSSID);
            // The random code is built from the same scanned bssid and password that are placed in
            // the parameters above.
            byte[] randomCodeArray = DeviceRandomCodeManager.getInstance().getRandomCodeByte(bssid, wifiPassword);
            configParams.setRandomCodeArray(randomCodeArray);
            configParams.setDeviceSecurityParams(getCapabi(deivceSSID));
            DeviceApConfigHelper.getInstance().startConfigDevice(mWXSDKInstance.getContext(), configParams, new MSmartStepDataCallback<Bundle>() {
                @Override
                public void onStepChanged(int total, int step, Bundle extra) {
                    int localStep = 1;
                    // Helper steps of 2 or more become step 2 and lower ones step 1; unlike
                    // changeGateWifiByAP, no value passes through unchanged.
                    if (step >= 2) {
                        localStep = 2;
                    }
                    connectDeviceFireGlobalEvent(0, null,
                            getConnectDeviceJson(localStep, null, null, null));
                }

                @Override
                public void onComplete(Bundle applianceInfo) {
                    // The completion Bundle is turned into a Device by initBindDevice, and the
                    // event carries that device's id and name with the house id from the page.
                    releaseWifiMulticastLock();
                    Device gatewayDevice = initBindDevice(applianceInfo);
                    connectDeviceFireGlobalEvent(0, null,
                            getConnectDeviceJson(3,
                                    gatewayDevice.getDeviceID(), gatewayDevice.getDeviceName(),
                                    masterHouseId));
                }

                @Override
                public void onError(MSmartErrorMessage error) {
                    releaseWifiMulticastLock();
                    if (4356 == error.getErrorCode()) {
                        connectDeviceFireGlobalEvent(error.getSubErrorCode(), error.getErrorMessage(), null);
                    } else if (error.getErrorCode() == 111105) {
                        LogUtils.e("连接wifi失败 ，通知weex,显示重连逻辑");
                        Bundle bundle = (Bundle) error.getExtras();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("step", bundle.getInt("step", 0));
                            String wifiName = bundle.getString("ssid");
                            if (!TextUtils.isEmpty(wifiName)) {
                                jsonObject.put("wifiName", wifiName);//第几步时失败的SSID
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtils.d("weex return data :" + jsonObject.toString());
                        connectDeviceFireGlobalEvent(0, error.getErrorMessage(), jsonObject);
                    } else {
                        connectDeviceFireGlobalEvent(error.getErrorCode(), error.getErrorMessage(), null);
                    }
                }
            });
        } else {
            // Any earlier ElianConfig reference is replaced by the new run. Step numbers from
            // ElianConfig reach the page unchanged rather than being mapped to 1 or 2.
            if (mElianConfig != null) {
                mElianConfig = null;
            }
            mElianConfig = new ElianConfig(mWXSDKInstance.getContext(), wifiPassword, houseName, masterHouseId, new ConfigListener() {
                @Override
                public void onSuccess(Device device, String houseId) {
                    LogUtils.i("gatewayConfig onSuccess houseId : " + houseId + " , device : " + device);
                    releaseWifiMulticastLock();
                    connectDeviceFireGlobalEvent(0, null,
                            getConnectDeviceJson(3,
                                    device.getDeviceID(), device.getDeviceName(), houseId));
                }

                @Override
                public void onError(MSmartErrorMessage error) {
                    LogUtils.i("gatewayConfig onError " + error);
                    releaseWifiMulticastLock();
                    if (4356 == error.getErrorCode()) {
                        connectDeviceFireGlobalEvent(error.getSubErrorCode(), error.getErrorMessage(), null);
                    } else {
                        connectDeviceFireGlobalEvent(error.getErrorCode(), error.getErrorMessage(), null);
                    }
                }

                @Override
                public void onStep(int step) {
                    LogUtils.d("gatewayConfig onStep:" + step);
                    connectDeviceFireGlobalEvent(0, null,
                            getConnectDeviceJson(step, null, null, null));
                }
            });
            mElianConfig.start();
        }
    }


    /**
     * Deprecated gateway pairing. AP types 1 and 3 go through DeviceConfigManager after an access
     * token check, and other types go through ElianConfig, with the same event shapes as the other
     * pairing paths. It does not set mConfigType.
     */
    @Deprecated
    private void gatewayConfig(String accessToken, String wifiName, String wifiPassword, int configType,
                               String deivceSSID, String houseName, String masterHouseId) {
        LogUtils.i("gatewayConfig accessToken = " + accessToken + ", routerSSID : " + wifiName
                + ",routerPwd : " + wifiPassword
                + ",configType : " + configType
                + " , houseName : " + houseName
                + " , houseID : " + masterHouseId);
        if (configType == 1 || configType == 3) { // 1AP配网 3红外配网与AP模式一样
            if (TextUtils.isEmpty(accessToken)) {
                connectDeviceFireGlobalEvent(4000, "AccessToken is empty!", null);
                return;
            }
            String capabilities = getCapabi(wifiName);
            DeviceConfigParams params = new com.branoro.iot.sdk.config.ap.DeviceApConfigParams(mWXSDKInstance.getContext(), deivceSSID, wifiName, capabilities, wifiPassword);
            ConfigType type = ConfigType.TYPE_AP;

            MideaSDK.getInstance().setAccessToken(accessToken);
            DeviceConfigManager.getInstance().configDeviceByOpenSDK(type, params, masterHouseId, new DeviceConfigListener() {
                @Override
                public void onError(MideaErrorMessage error) {
                    if (error.getErrorCode() == 4356) {
                        connectDeviceFireGlobalEvent(error.getSubErrorCode(), error.getErrorMessage(), null);
                    } else {
                        connectDeviceFireGlobalEvent(error.getErrorCode(), error.getErrorMessage(), null);
                    }
                }

                @Override
                public void onComplete(String applianceId) {
                    connectDeviceFireGlobalEvent(0, null,
                            getConnectDeviceJson(3, applianceId, "", masterHouseId));
                }

                @Override
                public void onProgressUpdate(DeviceConfigStep step) {
                    int localStep = 1;
                    if (step != null && step.getStep() >= 2) {
                        localStep = 2;
                    }
                    connectDeviceFireGlobalEvent(0, null,
                            getConnectDeviceJson(localStep, null, null, null));
                }
            });
        } else {
            if (mElianConfig != null) {
                mElianConfig = null;
            }
            mElianConfig = new ElianConfig(mWXSDKInstance.getContext(), wifiPassword, houseName, masterHouseId, new ConfigListener() {
                @Override
                public void onSuccess(Device device, String houseId) {
                    LogUtils.i("gatewayConfig onSuccess houseId : " + houseId + " , device : " + device);
                    releaseWifiMulticastLock();
                    connectDeviceFireGlobalEvent(0, null,
                            getConnectDeviceJson(3,
                                    device.getDeviceID(), device.getDeviceName(), houseId));
                }

                @Override
                public void onError(MSmartErrorMessage error) {
                    LogUtils.i("gatewayConfig onError " + error);
                    releaseWifiMulticastLock();
                    if (4356 == error.getErrorCode()) {
                        connectDeviceFireGlobalEvent(error.getSubErrorCode(), error.getErrorMessage(), null);
                    } else {
                        connectDeviceFireGlobalEvent(error.getErrorCode(), error.getErrorMessage(), null);
                    }
                }

                @Override
                public void onStep(int step) {
                    LogUtils.d("gatewayConfig onStep:" + step);
                    connectDeviceFireGlobalEvent(0, null,
                            getConnectDeviceJson(step, null, null, null));
                }
            });
            mElianConfig.start();
        }
    }


    /**
     * Moves an already paired gateway to another Wi-Fi with ElianConfigChange. Success reports
     * step 3 with the gateway id and house id that were passed in, not the device from the
     * callback. Steps pass through unchanged, and 4356 errors report their sub-code.
     */
    private void changeGateWayWifiByElian(String wifiPassword, String gatewayID, String masterHouseId) {
        LogUtils.i("changeGateWayWifiByElian password : " + wifiPassword + " , gatewayID : " + gatewayID
                + " , houseIDOriginal : " + masterHouseId);
        if (mElianConfigChange != null) {
            mElianConfigChange = null;
        }
        mElianConfigChange = new ElianConfigChange(mWXSDKInstance.getContext(), wifiPassword, gatewayID, new ConfigListener() {
            @Override
            public void onSuccess(Device device, String houseId) {
                LogUtils.i("changeGateWayWifiByElian onSuccess houseId : " + houseId + " , device : " + device);
                connectDeviceFireGlobalEvent(0, null,
                        getConnectDeviceJson(3, gatewayID, null, masterHouseId));
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                LogUtils.i("changeGateWayWifiByElian onError " + error);
                if (4356 == error.getErrorCode()) {
                    connectDeviceFireGlobalEvent(error.getSubErrorCode(), error.getErrorMessage(), null);
                } else {
                    connectDeviceFireGlobalEvent(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }

            @Override
            public void onStep(int step) {
                LogUtils.d("changeGateWayWifiByElian onStep:" + step);
                connectDeviceFireGlobalEvent(0, null,
                        getConnectDeviceJson(step, null, null, null));
            }

        });
        mElianConfigChange.start();
    }

    /**
     * Moves a paired gateway to another Wi-Fi in AP mode through DeviceApWifiChangeHelper. It
     * builds the same parameters as gatewayConfigNew's AP path and adds the gateway id. Completion
     * reports step 3 with that gateway id and the house id.
     */
    private void changeGateWifiByAP(String gatewayID,
                                    String wifiName, String wifiPassword, int configType, String deivceSSID, String houseName, String masterHouseId) {

        String capabilities = getCapabi(wifiName);
        String bssid = NetworkUtil.scanBSSID(mWXSDKInstance.getContext(), wifiName);
        DeviceApConfigParams configParams = new DeviceApConfigParams();
        configParams.setHouseID(masterHouseId);
        configParams.setRouterSSID(wifiName);
        configParams.setRouterSecurityParams(capabilities);
        configParams.setRouterBSSID(bssid);
        configParams.setRouterPassword(wifiPassword);
        configParams.setDeviceSSID(deivceSSID);
        byte[] randomCodeArray = DeviceRandomCodeManager.getInstance().getRandomCodeByte(bssid, wifiPassword);
        configParams.setRandomCodeArray(randomCodeArray);
        configParams.setDeviceSecurityParams(getCapabi(deivceSSID));
        configParams.setGateway(gatewayID);

        DeviceApWifiChangeHelper.getInstance().startChangeWifi(mWXSDKInstance.getContext(), configParams, new MSmartStepDataCallback<Bundle>() {
            @Override
            public void onStepChanged(int total, int step, Bundle extra) {
                LogUtils.d("changeGateWayWifiByElian onStep:" + step);
                // Folds helper steps into the page's two progress steps: 2 to 4 become 1 and 5 to
                // 9 become 2, while other values such as 0, 1 or 10 pass through. Example: step 6
                // is sent as 2.
                if (step >= 2 && step < 5) {
                    step = 1;
                } else if (step >= 5 && step <= 9) {
                    step = 2;
                }
                connectDeviceFireGlobalEvent(0, null, getConnectDeviceJson(step, null, null, null));
            }

            @Override
            public void onComplete(Bundle applianceInfo) {
                connectDeviceFireGlobalEvent(0, null,getConnectDeviceJson(3, gatewayID, null, masterHouseId));
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                LogUtils.i("changeGateWayWifiByElian onError " + error);
                if (4356 == error.getErrorCode()) {
                    connectDeviceFireGlobalEvent(error.getSubErrorCode(), error.getErrorMessage(), null);
                } else if (error.getErrorCode() == 111105) {
                    LogUtils.e("连接wifi失败 ，通知weex,显示重连逻辑");
                    Bundle bundle = (Bundle) error.getExtras();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        int step = bundle.getInt("step",0);
                        // On 111105, a failing step of 3 or more is reported as 2, and lower steps
                        // pass unchanged.
                        jsonObject.put("step", step >= 3 ? 2 : step);
                        String wifiName = bundle.getString("ssid");
                        if (!TextUtils.isEmpty(wifiName)) {
                            /*第几步时失败的SSID*/
                            jsonObject.put("wifiName", wifiName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtils.d("weex return data :" + jsonObject.toString());
                    connectDeviceFireGlobalEvent(0, error.getErrorMessage(), jsonObject);
                } else {
                    connectDeviceFireGlobalEvent(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Stops the flow selected by mConfigDeviceType. Nothing happens while mConfigType is 0, and
     * only gatewayConfigNew and gatewayConfigByOpenSdk set it, so a Wi-Fi change started before
     * any gateway pairing is not stopped here. Appliance pairing has no branch. Gateways stop the
     * AP helper for types 1 and 3, and otherwise the current ElianConfig.
     */
    @JSMethod
    public void cancleConfigureNetwork() {
        LogUtils.i("Weex method cancleConfigureNetwork");
        if (mConfigType == 0)
            return;

        if (mConfigDeviceType == CONFIG_DEVICE_TYPE_GATEWAY) {
            if (mConfigType == 1 || mConfigType == 3) {
                DeviceApConfigHelper.getInstance().stopConfigDevice();
            } else {
                if (mElianConfig != null) {
                    mElianConfig.stop();
                }
            }
        } else if (mConfigDeviceType == CHANGE_WIFI_GATEWAY) {
            DeviceApWifiChangeHelper.getInstance().stopChangeWifi();
        }
    }

    /**
     * Fires the global event receiveConnectResult with errorCode, with data as a JSON string, and
     * with errorMsg only when the message is non-empty. Example: (0, null, {step:1}) sends
     * {errorCode:0, data:"{\"step\":1}"}.
     */
    private void connectDeviceFireGlobalEvent(int errorCode, String errorMessage, JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }

        if (errorMessage == null) {
            errorMessage = "";
        }

        Map<String, Object> map = new HashMap<>();
        map.put("errorCode", errorCode);
        if (!TextUtils.isEmpty(errorMessage)) {
            map.put("errorMsg", errorMessage);
        }
        map.put("data", data.toString());
        LogUtils.i("connectDeviceFireGlobalEvent to weex H5 : " + map.toString());
        mWXSDKInstance.fireGlobalEventCallback("receiveConnectResult", map);
    }

    /**
     * Builds the step payload. step is always present; applianceId and houseId are added only when
     * non-empty. applianceName is added only when applianceId is non-empty, and a null name leaves
     * the key out. Callers use step 3 for completion.
     */
    private JSONObject getConnectDeviceJson(int step, String applianceId, String applianceName, String houseId) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("step", step);
            if (!TextUtils.isEmpty(applianceId)) {
                resultJson.put("applianceId", applianceId);
            }
            if (!TextUtils.isEmpty(applianceId)) {
                resultJson.put("applianceName", applianceName);
            }
            if (!TextUtils.isEmpty(houseId)) {
                resultJson.put("houseId", houseId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.i("getConnectDeviceJson : " + resultJson.toString());

        return resultJson;
    }

    /**
     * Starts a location request through UserLocationHelper, which needs the host to be an
     * Activity. A result is answered as {errorCode: 0, data: <location object>}, and an error as
     * {errorCode: -1, errorMsg} to the failure callback. A result that is not JSON still fires
     * success with "{}".
     */
    private void getGeoLocation(String params, final JSCallback jsCallbackSuccess, final JSCallback jsCallbackFail) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        UserLocationHelper.getInstance().startLocation(activity, new MSmartDataCallback<String>() {
            @Override
            public void onComplete(String result) {
                LogUtils.d(TAG, "getGeoLocation() locationInfo = " + result);
                JSONObject resultJson = new JSONObject();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    resultJson.put("errorCode", 0);
                    resultJson.put("data", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsCallbackSuccess.invoke(resultJson.toString());
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.d(TAG, "getGeoLocation() errMsg = " + errorMessage);
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("errorCode", -1);
                    resultJson.put("errorMsg", errorMessage.getErrorMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsCallbackFail.invoke(resultJson.toString());
            }
        });
    }

    /**
     * Joins ssid with pwd by running a ConnectWifiTask on AsyncTask's shared thread pool. The
     * security type is parsed from the SSID's scan capabilities, and reconnection is turned off
     * for this task. Success answers {errorCode: 0, msg: "ok"}, and failure answers code -1 with
     * the error message.
     */
    private void doConnectSsid(final String ssid, String pwd, final JSCallback jsCallbackSuccess, final JSCallback jsCallbackFail) {
        try {
            Bundle extras = new Bundle();
            extras.putString("password", pwd);
            String capabilities = getCapabi(ssid);
            WifiMonitor.SecurityType securityType = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(capabilities);
            ConnectWifiTask connectWifiTask = new ConnectWifiTask(mWXSDKInstance.getContext(),
                    10000,
                    ssid,
                    securityType,
                    extras);
            connectWifiTask.setNeedReConnected(false);
            connectWifiTask.setCallback(new MSmartCallback() {
                @Override
                public void onError(MSmartErrorMessage msSmartErrorMessage) {
                    Timber.d("ConnectWifiTask onError:" + msSmartErrorMessage.toString());
                    jsCallbackFail.invoke(buildJSFailCallback(-1, msSmartErrorMessage.getErrorMessage()));
                }

                @Override
                public void onComplete() {
                    Timber.d("ConnectWifiTask onComplete");
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("errorCode", 0);
                        resultJson.put("msg", "ok");
                        jsCallbackSuccess.invoke(resultJson.toString());
                    } catch (Exception e) {
                        Timber.e(e.getMessage());
                        jsCallbackFail.invoke(buildJSFailCallback(-1, e.getMessage()));
                    }
                }
            });
            AsyncTask.THREAD_POOL_EXECUTOR.execute(connectWifiTask);
        } catch (Exception e) {
            Timber.e(e.getMessage());
            jsCallbackFail.invoke(buildJSFailCallback(-1, e.getMessage()));
        }
    }

    /**
     * Returns the capabilities string of the first scan result whose SSID equals wifiName. It uses
     * the last results the system kept rather than starting a new scan. Returns null when no
     * result matches or the list is empty.
     */
    private String getCapabi(String wifiName) {
        String result = null;
        WifiManager wifiManager = (WifiManager) mWXSDKInstance.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<android.net.wifi.ScanResult> scanResults = wifiManager.getScanResults();

        if (null == scanResults || scanResults.isEmpty()) {
            LogUtils.w("getCapabi and wifiManager.getScanResults() is empty");
        } else {
            for (android.net.wifi.ScanResult scResult : scanResults) {
                LogUtils.i("getCapabi and scResult : " + scResult.toString());
                if (TextUtils.equals(scResult.SSID, wifiName)) {
                    result = scResult.capabilities;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 获取当前的网络状态 ：true为网络正常 ，false为网络异常
     *
     * @param timeOutL 超时时间
     * @return true、false
     */

    public boolean isOnline(final long timeOutL) {
        // 当前网络是否可用
        InetAddress address = null;
        // Resolves a fixed host name on a new single-thread executor and waits up to timeOutL ms;
        // a resolved address means true. A timeout, an interruption or an unknown host leaves
        // address null and gives false. Example: with 1000 ms, a lookup that takes 1500 ms returns
        // false.
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            //创建有返回值的任务
            Future future = executor.submit(new Callable() {
                @Override
                public Object call() throws Exception {
                    InetAddress tempAddress = null;
                    try {
                        tempAddress = InetAddress.getByName("baidu.com");
                        Timber.tag(TAG).d("解析百度host tempAddress=" + tempAddress.toString());
                    } catch (UnknownHostException e) {
                        Timber.tag(TAG).e("isOnline called exception1 :" + e.getMessage());
                    }
                    return tempAddress;
                }
            });
            address = (InetAddress) future.get(timeOutL, TimeUnit.MILLISECONDS);
            future.cancel(true);
        } catch (Exception e) {
            Timber.tag(TAG).e("isOnline called exception2 :" + e.getMessage());
        }
        return address == null ? false : true;
    }

    /**
     * 解码成json串 回调给weex
     *
     * @param message
     * @return
     */
    private String loadGateWay2DataToWeex(String message) {
        // A decoded reply that is JSON is wrapped with code 0; anything else, including a null or
        // failed decode, becomes an empty object with code 1.
        String result;
        try {
            JSONObject object = new JSONObject(message);
            result = MSmartMQTTUtils.buildBackToH5Date(object, 0);
        } catch (Exception e) {
            result = MSmartMQTTUtils.buildBackToH5Date(new JSONObject(), 1);
        }
        return result;
    }

    /**
     * Copies the pairing Bundle into a Device: deviceName, deviceSSID, SN, deviceType,
     * deviceSubType as the model number, and deviceID. Any key missing from the Bundle becomes a
     * null field.
     */
    private Device initBindDevice(Bundle deviceSsidInfo) {
        Device device = new Device();
        device.setDeviceName(deviceSsidInfo.getString("deviceName"));
        device.setDeviceSSID(deviceSsidInfo.getString("deviceSSID"));
        device.setDeviceSN(deviceSsidInfo.getString("SN"));
        device.setDeviceType(deviceSsidInfo.getString("deviceType"));
        device.setDeviceModelNum(deviceSsidInfo.getString("deviceSubType"));
        device.setDeviceSSID(deviceSsidInfo.getString("deviceSSID"));
        device.setDeviceID(deviceSsidInfo.getString("deviceID"));
        LogUtils.i("initBroadcastDevice finish: " + device.toString());
        return device;
    }

    /**
     * Runs when the host activity is destroyed. It disposes pending RxJava work, removes pending
     * MQTT messages by id, and unregisters the UDP listener of the last registered monitor id. It
     * also detaches the gateway-search receiver and releases the multicast lock. super runs after
     * all of this cleanup.
     */
    @Override
    public void onActivityDestroy() {
        LogUtils.d(TAG, "onActivityDestroy()");
        if (null != mCompositeDisposable) {
            mCompositeDisposable.dispose();
        }
        if (null != mqttMessageIdList) {
            MSmartMQTTClientManager.getSingleMQTTClient().removeMessage(mqttMessageIdList);
        }
        if (!TextUtils.isEmpty(mBoshengUdpMonitorId)) {
            BoshengUserManager.getInstance().unRegisterUdpCallback(mBoshengUdpMonitorId);
        }
        GatewayFindService.removeUDPDataReceiver(this);
        releaseWifiMulticastLock();
        super.onActivityDestroy();
    }

    /**
     * Gets the Wi-Fi service and a multicast lock tagged UDPwifi lazily. A lock that is already
     * held is released before it is acquired again, so repeated calls leave a single hold on the
     * reference-counted lock and one releaseWifiMulticastLock lets it go. A held multicast lock
     * lets the app receive Wi-Fi multicast packets.
     */
    private void acquireWifiMulticastLock() {
        if (mManager == null) {
            mManager = (WifiManager) mWXSDKInstance.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        if (mLock == null) {
            mLock = mManager.createMulticastLock("UDPwifi");
        }
        if (mLock.isHeld()) {
            mLock.release();
        }
        mLock.acquire();
    }

    /**
     * Releases the lock only when it is held and then drops both references, so the next acquire
     * creates a new lock. A call after release does nothing, so both the callbacks and
     * onActivityDestroy can call it.
     */
    private void releaseWifiMulticastLock() {
        if (mLock != null && mLock.isHeld()) {
            mLock.release();
            mLock = null;
            mManager = null;
        }
    }


    /**
     * Passes permission results straight to WXModule without handling them here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
