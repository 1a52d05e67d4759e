/*
 * Base Weex module that lets H5 pages call host functions for a door lock. Each @JSMethod parses a
 * JSON string from the page, logs it, and passes plain values to an abstract hook that a concrete
 * subclass implements. Results go back as strings through JSCallback. Network-style hooks answer
 * through BridgeNetCallback, and each error is turned into JSON text carrying errorCode and msg.
 * The module joins the door-lock observer list when the activity is created and leaves it when the
 * activity is destroyed, so that disconnects can be pushed to the page as a reportDoorLockState
 * global event.
 */
package com.branoro.doorlock.msmart.weex;

import android.text.TextUtils;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.comm.DoorLockObserver;
import com.branoro.doorlock.msmart.comm.DoorLockObserverManager;
import com.branoro.doorlock.msmart.openapi.DoorLockShareType;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.util.DoorLockTimeUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DoorLockBridgeBaseModule extends WXModule implements DoorLockObserver {

    public final String TAG = "DoorLockBridgeBaseModule";
    // Door lock Bluetooth connection status: 0 connected; 1 disconnected; 2 connecting
    public final String DOORLOCK_BLE_CONNECTED = "0";
    public final String DOORLOCK_BLE_DISCONNECTED = "1";
    public final String DOORLOCK_BLE_CONNECTING = "2";
    /**
     * This is disposed in onActivityDestroy, and under RxJava rules any disposable added after
     * that is disposed at once, so subclasses must add subscriptions while the activity is alive.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    @JSMethod
    public void getAppInfo(JSCallback callback) {
        // The subclass builds this object and the page receives its string form, so getAppInfoJson
        // must not return null.
        JSONObject appInfoJson = getAppInfoJson();
        BleLog.i("getAppInfo : " + appInfoJson);
        callback.invoke(appInfoJson.toString());
    }

    @JSMethod
    public void getPhoneSystemInfo(JSCallback callback) {
        JSONObject phoneSystemInfoJson = getPhoneSystemInfoJson();
        BleLog.i("getPhoneSystemInfo : " + phoneSystemInfoJson);
        callback.invoke(phoneSystemInfoJson.toString());
    }

    public abstract JSONObject getAppInfoJson();

    public abstract JSONObject getPhoneSystemInfoJson();

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        BleLog.d(TAG, "onActivityCreate");
        // Registering here lets onDoorLockDisConnected reach this module; it is paired with
        // deleteObserver in onActivityDestroy.
        DoorLockObserverManager.getInstance().addObserver(this);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        BleLog.d(TAG, "onActivityDestroy");
        // Removing the observer pairs with the addObserver call in onActivityCreate, so the
        // manager stops calling this module once the activity is gone.
        DoorLockObserverManager.getInstance().deleteObserver(this);
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onDoorLockDisConnected(DoorLockDevice doorLockDevice) {
        BleLog.w(TAG, "onDoorLockDisConnected 门锁断开连接.... doorLockDevice : " + doorLockDevice);
        // A disconnect during an upgrade is expected, so in that case the page is not told and no
        // event fires.
        if (DoorLockManager.getInstance().isUpgrading()) {
            BleLog.d(TAG, "当前蓝牙门锁正在升级，可能会出现正常的蓝牙断开，不需要通知H5更新");
            return;
        }
        reportDoorLockState(DOORLOCK_BLE_DISCONNECTED);
    }

    /**
     * Fires a Weex global event named reportDoorLockState with the payload {"status": status}; for
     * example, after a disconnect the page receives {"status":"1"}.
     */
    public void reportDoorLockState(String status) {
        Map<String, Object> params = new HashMap<>();
        params.put("status", status);
        BleLog.d(TAG, "reportDoorLockState 返回给H5 params : " + params);
        mWXSDKInstance.fireGlobalEventCallback("reportDoorLockState", params);
    }

    /**
     * 调用原生的分享功能
     *
     * @param params 分享参数
     */
    @JSMethod
    public void shareMsg(String params) {
        BleLog.i("shareMsg " + params);
        try {
            // A malformed string throws and is caught below, so nothing is shared; a missing key
            // gives an empty string through optString.
            JSONObject paramsJsonObject = new JSONObject(params);
            String shareType = paramsJsonObject.optString("type");
            String title = paramsJsonObject.optString("title");
            String desc = paramsJsonObject.optString("msg");
            String imgUrl = paramsJsonObject.optString("image");
            String pageUrl = paramsJsonObject.optString("url");

            // Matching ignores case, so "WX" works like "wx"; any other type leaves this null and
            // the method returns without sharing.
            DoorLockShareType lockShareType = null;
            if ("wx".equalsIgnoreCase(shareType)) {
                lockShareType = DoorLockShareType.Wechat;
            } else if ("wxTimeline".equalsIgnoreCase(shareType)) {
                lockShareType = DoorLockShareType.WechatTimeline;
            } else if ("qq".equalsIgnoreCase(shareType)) {
                lockShareType = DoorLockShareType.QQ;
            } else if ("qzone".equalsIgnoreCase(shareType)) {
                lockShareType = DoorLockShareType.Qzone;
            } else if ("weibo".equalsIgnoreCase(shareType)) {
                lockShareType = DoorLockShareType.Weibo;
            } else if ("sms".equalsIgnoreCase(shareType)) {
                lockShareType = DoorLockShareType.SMS;
            }
            if (lockShareType == null) return;

            // The outcome is only logged; the page gets no callback for success or failure.
            share(lockShareType, title, desc, imgUrl, pageUrl, new ShareCallback() {
                @Override
                public void onSuccess() {
                    BleLog.i("share success");
                }

                @Override
                public void onError(String msg) {
                    BleLog.i("share fail " + msg);
                }
            });
        } catch (Exception e) {
            BleLog.e(e.getMessage());
        }

    }

    /**
     * @param type    分享类型
     * @param title   分享标题
     * @param desc    分享内容
     * @param imgUrl  分享封面
     * @param pageUrl 分享的跳转URL
     */
    public abstract void share(DoorLockShareType type, String title, String desc, String imgUrl, String pageUrl, ShareCallback callback);

    public interface ShareCallback {
        void onSuccess();

        void onError(String msg);
    }

    /**
     * 调起系统打电话
     *
     * @param phone 电话号码
     */
    @JSMethod
    public void makingCall(String phone) {
        BleLog.i("makingCall : " + phone);
        // This stays null when the input is empty or not valid JSON, and becomes an empty string
        // when the key is missing; in either case the call below is skipped.
        String phoneNumber = null;
        if (!TextUtils.isEmpty(phone)) {//{"phoneNumber": 123456}
            try {
                JSONObject jsonObject = new JSONObject(phone);
                phoneNumber = jsonObject.optString("phoneNumber");
            } catch (Exception e) {
                BleLog.e(e.getMessage());
            }
        }
        BleLog.i("callTelePhone : " + phoneNumber);
        if (!TextUtils.isEmpty(phoneNumber)) {
            callTelePhone(phoneNumber);
        }
    }


    public abstract void callTelePhone(String phoneNumber);


    /**
     * 调用原生的jumpPage功能
     *
     * @param params 参数
     */
    @JSMethod
    public void jumpPage(String params) {
        BleLog.i("jumpPage : " + params);
        String pageName;
        String pageParams;
        try {
            JSONObject paramsJsonObject = new JSONObject(params);
            pageName = paramsJsonObject.optString("pageName");
            pageParams = paramsJsonObject.optString("data");
            // This is reached only when the JSON parses; optString forwards the data value as
            // text, so a nested object arrives as its JSON string.
            jumpPage(pageName, pageParams);
        } catch (Exception e) {
            BleLog.e(e.getMessage());
        }
    }

    /**
     * 页面跳转
     *
     * @param pageName   页面名称
     * @param jsonString 传入页面的参数
     */
    public abstract void jumpPage(String pageName, String jsonString);

    /**
     * 展示加载提示
     *
     * @param params 提示消息：string
     */
    @JSMethod
    public void showMsgLoading(String params) {
        BleLog.i("showMsgLoading params : " + params);
        // The loading dialog is shown even when parsing fails, with an empty message in that case;
        // the text is read from the key "params" inside the JSON.
        String msg = "";
        try {
            JSONObject paramsJsonObject = new JSONObject(params);
            msg = paramsJsonObject.optString("params");
        } catch (Exception e) {
            BleLog.e(e.getMessage());
        }
        showLoadingDialog(msg);
    }

    /**
     * 隐藏加载提示
     */
    @JSMethod
    public void hideMsgLoading() {
        dismissMsgLoadingDialog();
    }

    public abstract void dismissMsgLoadingDialog();

    public abstract void showLoadingDialog(String msg);

    @JSMethod
    public void isWifiConnected(JSCallback jsCallback) {
        // The boolean goes to the page as "1" for connected and "0" otherwise.
        jsCallback.invoke(isWifiConnected() ? "1" : "0");
    }

    public abstract boolean isWifiConnected();

    @JSMethod
    public void isNetworkConnected(JSCallback jsCallback) {
        jsCallback.invoke(isNetworkConnected() ? "1" : "0");
    }

    public abstract boolean isNetworkConnected();

    public abstract String decodeAES128(String value);

    @JSMethod
    public void decodeAES128(String value, JSCallback callback) {
        BleLog.i("decodeAES128 : " + value);
        // The text decoded by the subclass is passed to the page unchanged.
        callback.invoke(decodeAES128(value));
    }

    @JSMethod
    public void nativeNetService(String params, final JSCallback successCallback, final JSCallback errorCallback) {
        // These defaults stay empty when params is not valid JSON, and the request is still sent
        // to the subclass with an empty url.
        String url = "";
        String jsonObject = "";
        try {
            JSONObject paramsJsonObject = new JSONObject(params);
            url = paramsJsonObject.optString("url");
            jsonObject = paramsJsonObject.optString("params");
        } catch (Exception e) {
            BleLog.e(e.getMessage());
        }
        BleLog.i("nativeNetService url : " + url + " , params : " + jsonObject);
        // With a null callback this call only logs the current time and the time 600 seconds
        // later; nothing is returned to the page.
        getCurrentDiffTimeStr(600, null);
        nativeNetService(url, jsonObject, new BridgeNetCallback() {
            @Override
            public void onSuccess(String response) {
                BleLog.i("nativeNetService onSuccess " + response);
                successCallback.invoke(response);

            }

            @Override
            public void onError(int errorCode, String msg) {
                BleLog.i("nativeNetService onError  " + errorCode + " , " + msg);
                // The page receives JSON text such as {"errorCode":-1,"msg":"..."}; if building it
                // throws, the error callback is never invoked.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errorCode", errorCode);
                    jsonObject.put("msg", msg);
                    errorCallback.invoke(jsonObject.toString());
                } catch (JSONException e) {
                    BleLog.e(e.getMessage());
                }

            }
        });
    }

    @JSMethod
    public void b2bAction(String params, final JSCallback successCallback, final JSCallback errorCallback) {
        String url = "";
        String jsonObject = "";
        try {
            JSONObject paramsJsonObject = new JSONObject(params);
            url = paramsJsonObject.optString("url");
            jsonObject = paramsJsonObject.optString("params");
        } catch (Exception e) {
            BleLog.e(e.getMessage());
        }
        BleLog.i("b2bAction url : " + url + " , params : " + jsonObject);
        getCurrentDiffTimeStr(600, null);
        // This uses the same request hook and reply shapes as nativeNetService; only the log
        // labels differ.
        nativeNetService(url, jsonObject, new BridgeNetCallback() {
            @Override
            public void onSuccess(String response) {
                BleLog.i("b2bAction onSuccess " + response);
                successCallback.invoke(response);

            }

            @Override
            public void onError(int errorCode, String msg) {
                BleLog.i("b2bAction onError  " + errorCode + " , " + msg);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errorCode", errorCode);
                    jsonObject.put("msg", msg);
                    errorCallback.invoke(jsonObject.toString());
                } catch (JSONException e) {
                    BleLog.e(e.getMessage());
                }

            }
        });
    }

    @JSMethod
    public void meijuAction(String params, final JSCallback successCallback, final JSCallback errorCallback) {
        BleLog.i("meijuAction json : " + params);
        getCurrentDiffTimeStr(600, null);
        // Unlike the two methods above, the raw params string goes to startCmdV2Process unparsed,
        // so its format is decided by the subclass.
        startCmdV2Process(params, new BridgeNetCallback() {
            @Override
            public void onSuccess(String response) {
                BleLog.i("meijuAction onSuccess " + response);
                successCallback.invoke(response);
            }

            @Override
            public void onError(int errorCode, String msg) {
                BleLog.i("meijuAction onError  " + errorCode + " , " + msg);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errorCode", errorCode);
                    jsonObject.put("msg", msg);
                    errorCallback.invoke(jsonObject.toString());
                } catch (JSONException e) {
                    BleLog.e(e.getMessage());
                }
            }
        });
    }

    /**
     * 获取当前时间加 secondDiff 秒后的时间（yyyyMMddHHmmss）
     *
     * @param secondDiff 相对当前时间的秒数
     * @param jsCallback 可为空
     */
    @JSMethod
    public void getCurrentDiffTimeStr(int secondDiff, JSCallback jsCallback) {
        long currentTimeMillis = System.currentTimeMillis();
        BleLog.i("now time : " + DoorLockTimeUtil.getFormatTime(currentTimeMillis, "yyyyMMddHHmmss"));
        // For example, secondDiff 600 adds 600000 ms, giving the time ten minutes ahead as a
        // 14-digit yyyyMMddHHmmss string; a negative value gives an earlier time.
        String diffTime = DoorLockTimeUtil.getFormatTime(currentTimeMillis + secondDiff * 1000, "yyyyMMddHHmmss");
        BleLog.i("diff time : " + diffTime);
        BleLog.i("getCurrentDiffTimeStr secondDiff : " + secondDiff + " , 返回给H5 diffTime : " + diffTime);
        if (jsCallback != null) {
            jsCallback.invoke(diffTime);
        }
    }

    /**
     * nativeNetService, startCmdV2Process and unbindMiniGateway all use this; each bridge method
     * turns the two outcomes into strings for JSCallback.
     */
    public interface BridgeNetCallback {

        void onSuccess(String response);

        void onError(int errorCode, String msg);

    }


    public abstract void nativeNetService(String url, String jsonObject, BridgeNetCallback callback);

    public abstract void startCmdV2Process(String params, BridgeNetCallback callback);


    /**
     * 解除已配置门锁和小网关连接
     *
     * @param id 门锁对应的小网关id
     */
    @JSMethod
    public void unbindMiniGateway(String id, final JSCallback callback) {
        BleLog.i("unbindMiniGateway id : " + id);
        // An empty id reports failure "1" at once without calling the subclass; otherwise "0"
        // means success and "1" means failure.
        if (TextUtils.isEmpty(id)) {
            callback.invoke("1");
            return;
        }
        unbindMiniGateway(id, new BridgeNetCallback() {

            @Override
            public void onError(int errorCode, String msg) {
                BleLog.i("unbindMiniGateway fail : " + errorCode + " , " + msg);
                callback.invoke("1");
            }

            @Override
            public void onSuccess(String response) {
                BleLog.i("unbindMiniGateway success ");
                callback.invoke("0");
            }
        });
    }

    public abstract void unbindMiniGateway(String id, BridgeNetCallback callback);
}
