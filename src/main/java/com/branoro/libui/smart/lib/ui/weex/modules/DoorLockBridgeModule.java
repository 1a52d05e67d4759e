/*
 * Implements the door-lock bridge callbacks for the Weex host: it shows and hides loading dialogs
 * on the hosting activity, reports app, phone and network details, and forwards JSON posts to the
 * shared Retrofit API service. Each method reads the context from the module's Weex instance at
 * the moment it is called. Results of network calls reach the caller only through the supplied
 * callback, delivered on the Android main thread.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.model.exception.APPInternalException;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.basecore.ai.b2b.core.util.AppUtils;
import com.branoro.doorlock.msmart.openapi.DoorLockShareType;
import com.branoro.doorlock.msmart.weex.DoorLockBridgeBaseModule;
import com.branoro.libui.smart.lib.ui.netstatus.NetUtils;
import com.branoro.libui.smart.lib.ui.weex.WXBaseActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorLockBridgeModule extends DoorLockBridgeBaseModule {

    @Override
    public void jumpPage(String url, String param) {

    }

    @Override
    public void dismissMsgLoadingDialog() {
        Context context = mWXSDKInstance.getContext();
        // Only a WXBaseActivity has these dialog methods, so any other host context makes this
        // call do nothing.
        if (context instanceof WXBaseActivity) {
            WXBaseActivity baseActivity = (WXBaseActivity) context;
            baseActivity.dismissLoadingDialog();
        }
    }

    @Override
    public void unbindMiniGateway(String mac, BridgeNetCallback callback) {

    }

    @Override
    public void share(DoorLockShareType shareType, String title, String content, String jumpUrl, String imgUrl, ShareCallback callback) {

    }

    @Override
    public String decodeAES128(String cmdData) {
        return cmdData;
    }

    @Override
    public JSONObject getAppInfoJson() {
        JSONObject json = new JSONObject();
        // A JSONException is only logged, so the caller may receive an object missing later keys
        // instead of an exception.
        try {
            json.put("appName", "meizhi");
            String appVersion = AppUtils.getVersionName(mWXSDKInstance.getContext());
            json.put("appVersion", appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JSONObject getPhoneSystemInfoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("phoneModel", Build.MODEL);
            json.put("phoneSystem", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean isNetworkConnected() {
        return NetUtils.isNetworkConnected(mWXSDKInstance.getContext());
    }

    @Override
    public boolean isWifiConnected() {
        return NetUtils.isWifiConnected(mWXSDKInstance.getContext());
    }

    @Override
    public void startCmdV2Process(String data, BridgeNetCallback bridgeNetCallback) {

    }

    @Override
    public void nativeNetService(String type, String params, BridgeNetCallback callback) {
        // Without a callback there is nowhere to deliver a result, so the request is not sent at
        // all.
        if (null == callback) {
            return;
        }
        // The type is used as the request path passed to post(), so an empty one is rejected with
        // code -100 before any parsing.
        if (TextUtils.isEmpty(type)) {
            callback.onError(-100, "Url is Empty!");
            return;
        }
        try {
            // Malformed params throw JSONException here, which the catch below reports as code
            // 900000000 without starting the request.
            JSONObject rJsonObject = new JSONObject(params);
            // Work runs on the IO scheduler and results are observed on the main thread, so both
            // onSuccess and onError of the callback run on the UI thread.
            RetrofitManager.getInstance().getApiService()
                    .post(type, rJsonObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MSHomeResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(MSHomeResponse mBaseResponse) {
                            // Only getData() of the response is passed to the caller.
                            callback.onSuccess(mBaseResponse.getData());
                        }

                        @Override
                        public void onError(Throwable e) {

                            // This fallback code is kept for any other throwable; the two typed
                            // exceptions overwrite it with their own getErrorCode().
                            int errorCode = 900000001;

                            if (e instanceof ServerHttpException) {
                                errorCode = ((ServerHttpException) e).getErrorCode();
                            } else if (e instanceof APPInternalException) {
                                errorCode = ((APPInternalException) e).getErrorCode();
                            }
                            callback.onError(errorCode, e.getMessage());
                        }


                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            // Reports the parse failure through the same callback, so callers handle it like any
            // other error.
            callback.onError(900000000, e.getMessage());
        }

    }

    @Override
    public void callTelePhone(String tele) {

    }

    @Override
    public void showLoadingDialog(String msg) {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXBaseActivity) {
            WXBaseActivity aty = (WXBaseActivity) context;
            aty.showLoadingDialog(msg);
        }
    }

}
