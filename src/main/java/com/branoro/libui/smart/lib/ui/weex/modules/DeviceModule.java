/*
 * Exposes camera actions to Weex JavaScript pages: adding a camera, opening its live view,
 * refreshing its access token and reporting whether it is online. Each JS method parses a JSON
 * string of parameters, then branches on modelId, sending camera-ezviz work to EzCameraManager and
 * HKHttpClient and camera-lorreno work to LCHttpDataApi and Business. Network chains run through
 * RxJava, subscribed on the io scheduler and observed on the main thread, so toasts, activity
 * starts and JS callbacks run on the UI thread. Replies to JS are JSON strings built by the
 * returnDataToWeex overloads and the private getCameraInfo, and several subscriptions are
 * collected in one CompositeDisposable that onActivityDestroy disposes.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.model.exception.APPInternalException;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.basecore.ai.b2b.core.scan.ScanCallback;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.ezcamera.HkNet.HKHttpClient;
import com.branoro.ezcamera.helper.EzCameraManager;
import com.branoro.ezcamera.model.bean.HKCameraBean;
import com.branoro.lorreno.business.Business;
import com.branoro.lorreno.business.LCHttpDataApi;
import com.branoro.lorreno.business.entity.ChannelInfo;
import com.branoro.lorreno.view.activity.DeviceConfigWifiActivity;
import com.branoro.lorreno.view.activity.LCCameraAddActivity;
import com.branoro.lorreno.view.activity.MediaPlayActivity;
import com.branoro.libui.smart.lib.ui.weex.WXBaseActivity;
import com.branoro.libui.smart.lib.ui.weex.WXEntryActivity;
import com.branoro.libui.smart.lib.ui.weex.WXPageActivity;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**   
* @Title: DeviceModule.java 
* @Package com.branoro.libui.smart.lib.ui.weex.modules 
* @Description: 设备详情相关 前端调用的 weex module
*/
public class DeviceModule extends WXModule {
    public static final String TAG = "DeviceModule";
    /**
     * Collects the subscriptions made by deviceConnect, deviceRefleshToken and the camera-lorreno
     * branch of getCameraInfo so onActivityDestroy can cancel them together; RxJava disposes
     * anything added after that at once.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Starts adding a camera. For camera-ezviz it either scans a QR code first or adds straight
     * from the given qrCode; for camera-lorreno it parses a device code and SC value from qrCode,
     * checks bind and online status, and routes to a toast or to an add or Wi-Fi setup screen.
     * Other modelIds do nothing, and jsSuccessCallback is invoked only from the scan handlers.
     */
    @JSMethod
    @SuppressLint("CheckResult")
    public void deviceConnect(String params, final JSCallback jsSuccessCallback, JSCallback callback) {
        LogUtils.i("weex method deviceConnect params : " + params);
        // An empty params string returns without calling either callback.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        String houseId = null;
        String modelId = null;
        String qrCode = null;
        String masterId = null;
        // optString yields an empty string for missing keys, so after a successful parse each
        // field is non-null; if params is not valid JSON the exception is only logged and every
        // field stays null, which matches neither model branch below.
        try {
            JSONObject jsonObject = new JSONObject(params);
            houseId = jsonObject.optString("houseId");
            modelId = jsonObject.optString("modelId");
            masterId = jsonObject.optString("masterId");
            qrCode = jsonObject.optString("qrCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.equals(modelId, "camera-ezviz")) {
            if (TextUtils.isEmpty(qrCode)) {
                Context context = mWXSDKInstance.getContext();
                // Copied into final locals because the anonymous ScanCallback below captures them.
                final String houseId1 = houseId;
                final String masterId1 = masterId;
                ScanCallback o = new ScanCallback() {
                    @Override
                    public void onScanSuccessed(String result) {
                        LogUtils.i("Weex method scanQrCode  扫码成功 : " + result);
                        //01-定义Json对象，此对象为返回给JS端的结果
                        JSONObject resultObj = new JSONObject();
                        try {
                            resultObj.put("errorCode", 100);
                            // errorCode 100 is put first, so if the scan result is not JSON or
                            // addCamera throws, the reply sent from the catch already carries it.
                            JSONObject jsonObject = new JSONObject(result);
                            String qrcode = jsonObject.optString("qrcode");
                            // The scan result is read as a JSON object whose qrcode field is the
                            // code passed to addCamera; a missing field gives an empty string.
                            EzCameraManager.addCamera((Activity) mWXSDKInstance.getContext(), houseId1, masterId1,
                                qrcode);
                        } catch (Exception e) {
                            jsSuccessCallback.invoke(resultObj.toString());
                        }
                    }

                    @Override
                    public void onScanFailed() {
                        //01-定义Json对象，此对象为返回给JS端的结果
                        JSONObject resultObj = new JSONObject();
                        try {
                            resultObj.put("errorCode", 100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogUtils.i("Weex method scanQrCode  扫码失败 : " + resultObj);
                        // A failed scan is reported through the success callback with errorCode
                        // 100, the same code the catch path above sends.
                        jsSuccessCallback.invoke(resultObj.toString());
                    }
                };
                // The scanner is launched through the hosting activity, so any other kind of
                // context leaves the callback unregistered and nothing happens.
                if (context instanceof WXEntryActivity) {
                    ((WXEntryActivity) context).jumpToScanQRCode(o);
                } else if (context instanceof WXPageActivity) {
                    ((WXPageActivity) context).jumpToScanQRCode(o);
                }
            } else {
                // A qrCode supplied by the page skips scanning entirely.
                EzCameraManager.addCamera((Activity) mWXSDKInstance.getContext(), houseId, masterId,
                    qrCode);
            }
        } else if (TextUtils.equals(modelId, "camera-lorreno")) {
            //开始添加监控-调用乐橙的
            String deviceCode = "";
            String SC = "";
            // Comma-separated codes are fields of key:value pairs: for "ID:abc,T:x,SC:def" the
            // first field gives deviceCode "abc" and, since the third field's key is SC, SC
            // becomes "def". A code with no comma but a colon takes the text before the first
            // colon instead, so "abc:xyz" gives "abc"; with neither, deviceCode stays empty.
            if (qrCode.contains(",")) {
                String[] strings = qrCode.split(",");
                deviceCode = strings[0].split(":")[1];
                if (strings.length >= 3) {
                    String SCPre = strings[2].split(":")[0];
                    if (TextUtils.equals(SCPre, "SC")) {
                        SC = qrCode.split(",")[2].split(":")[1];
                    }
                }
            } else {
                if (qrCode.contains(":")) {
                    deviceCode = qrCode.split(":")[0];
                }
            }

            // Final copies for the anonymous Rx functions; the SC value is only passed on to the
            // Wi-Fi setup screen.
            final String finalHouseId = houseId;
            final String finalDevSn = deviceCode;
            final String finalSc = SC;
            // The token emitted here is ignored; the request only has to succeed before the bind
            // check runs.
            LCHttpDataApi.getAccessToken(houseId)
                .flatMap(new Function<String, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(String s) throws Exception {
                        return LCHttpDataApi.checkBindStatus(finalHouseId, finalDevSn);
                    }
                })
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer integer) throws Exception {
                        // A bind status of 1 ends the check with 1 and no online request; any
                        // other status is zipped with the online status and the two are summed, so
                        // a bind status of 2 and an online status of 1 give 3.
                        if (integer == 1) {
                            return Observable.just(1);
                        }
                        return Observable.zip(Observable.just(integer), LCHttpDataApi.checkOnlineStatus(finalHouseId, finalDevSn),
                            new BiFunction<Integer, Integer, Integer>() {
                                @Override
                                public Integer apply(Integer bindStatus, Integer onlineStatus) throws Exception {
                                    return bindStatus + onlineStatus;
                                }
                            });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new BaseObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets onActivityDestroy cancel a check still
                        // in flight.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Integer result) {
                        Timber.d("result = " + result);
                        // Results 1 and 2 show the bound-by-others toast and 4 the already-added
                        // toast, 6 opens LCCameraAddActivity, 3 and 5 open
                        // DeviceConfigWifiActivity with the parsed SC value, and any other sum
                        // does nothing.
                        if (result == 1 || result == 2) {
                            //被别人绑定
                            ToastUtil.showToast(mWXSDKInstance.getContext(), "设备已被别人绑定");
                        } else if (result == 4) {
                            //设备已经被自己添加
                            ToastUtil.showToast(mWXSDKInstance.getContext(), "设备已被自己添加");
                        } else if (result == 6) {
                            LCCameraAddActivity.start(mWXSDKInstance.getContext(), finalHouseId, finalDevSn);
                        } else if (result == 3 || result == 5) {
                            DeviceConfigWifiActivity.start(mWXSDKInstance.getContext(), finalDevSn, finalSc, finalHouseId);
                        }
                    }
                });
        }
    }

    /**
     * Opens a camera's live view. camera-ezviz builds an HKCameraBean from the params and hands
     * both JS callbacks to EzCameraManager; camera-lorreno looks the device serial up in the
     * channel list and starts MediaPlayActivity with the matching channel's UUID. Neither JS
     * callback is called on the lorreno path; its failures show a toast instead.
     */
    @JSMethod
    public void deviceDetail(String params, JSCallback jsSuccessCallback, JSCallback jsFailCallback) {
        LogUtils.i("weex method deviceDetail params : " + params);
        if (TextUtils.isEmpty(params)) {
            return;
        }
        String deviceId = null;
        String houseId = null;
        String modelId = null;
        String masterId = null;
        String deviceName = null;
        String devSn = null; //乐橙的时候需要，去云端请求
        boolean isMyHouse = false;
        // deviceSerial is read into devSn; isMyHouse defaults to false when the key is absent or
        // when params is not JSON.
        try {
            JSONObject jsonObject = new JSONObject(params);
            deviceId = jsonObject.optString("deviceId");
            houseId = jsonObject.optString("houseId");
            modelId = jsonObject.optString("modelId");
            masterId = jsonObject.optString("masterId");
            deviceName = jsonObject.optString("deviceName");
            isMyHouse = jsonObject.optBoolean("isMyHouse");
            devSn = jsonObject.optString("deviceSerial");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (TextUtils.equals(modelId, "camera-ezviz")) {
            HKCameraBean ezCameraInfo = new HKCameraBean();
            ezCameraInfo.devId = deviceId;
            ezCameraInfo.devName = deviceName;
            // idType is fixed at "2" for every camera opened here.
            ezCameraInfo.idType = "2";
            ezCameraInfo.houseId = houseId;
            ezCameraInfo.deviceSerial = devSn;
            EzCameraManager.startEZRealPlayActivity(mWXSDKInstance.getContext(), ezCameraInfo, ezCameraInfo.houseId,
                isMyHouse, masterId, jsSuccessCallback, jsFailCallback);
        } else if (TextUtils.equals(modelId, "camera-lorreno")) {
            // Without a serial number the lorreno channel cannot be matched, so nothing opens and
            // no loading dialog appears.
            if (TextUtils.isEmpty(devSn)) {
                return;
            }
            // The dialog shown here is hidden again after an empty token, after each channel-list
            // result and on error.
            showLoading();
            final String finalDevSn = devSn;
            final String finalHouseId = houseId;
            final String finalDeviceId = deviceId;
            final String finalDeviceName = deviceName;
            // The token value only matters as empty or not: map turns it into 0 or -1 and filter
            // lets only 0 through, so an empty token completes the chain without requesting
            // channels.
            LCHttpDataApi.getAccessToken(houseId)
                .map(new Function<String, Integer>() {
                    @Override
                    public Integer apply(String token) {
                        int result = 0;
                        // The dialog is hidden and the toast shown here because the filter below
                        // stops the chain, so onNext never runs for this case.
                        if (TextUtils.isEmpty(token)) {
                            hideLoading();
                            ToastUtil.showToast(mWXSDKInstance.getContext(), "登录状态失效");
                            result = -1;
                        }
                        return result;
                    }
                })
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer integer) {
                        return integer == 0;
                    }
                })
                .flatMap(new Function<Integer, ObservableSource<List<ChannelInfo>>>() {
                    @Override
                    public ObservableSource<List<ChannelInfo>> apply(Integer integer) throws Exception {
                        // Fetches the whole channel list rather than one device; the match on
                        // device code happens in onNext.
                        return Business.getInstance().getChannelList();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ChannelInfo>>() {
                    // The Disposable is not stored in compositeDisposable, unlike the other chains
                    // in this module.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ChannelInfo> channelInfos) {
                        if (channelInfos != null && !channelInfos.isEmpty()) {
                            String uuid = null;
                            // The first channel whose device code equals the serial wins; a
                            // matching channel with an empty UUID is treated as not found.
                            for (ChannelInfo channelInfo : channelInfos) {
                                boolean equals = TextUtils.equals(channelInfo.getDeviceCode(), finalDevSn);
                                if (equals) {
                                    uuid = channelInfo.getUuid();
                                    LogUtils.d("channelId = " + uuid);
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(uuid)) {
                                // devCode carries the page's deviceId, while deviceSerial carries
                                // the serial used for the match; TYPE 1 and the fixed title go to
                                // MediaPlayActivity.
                                Intent intent = new Intent(mWXSDKInstance.getContext(), MediaPlayActivity.class);
                                intent.putExtra("houseId", finalHouseId);
                                intent.putExtra("deviceSerial", finalDevSn);
                                intent.putExtra("devCode", finalDeviceId);
                                intent.putExtra("devName", finalDeviceName);
                                intent.putExtra("UUID", uuid);
                                intent.putExtra("TYPE", 1);
                                intent.putExtra("MEDIA_TITLE", "实时预览");
                                mWXSDKInstance.getContext().startActivity(intent);
                            } else {
                                ToastUtil.showToast(mWXSDKInstance.getContext(), "获取设备信息失败，请检查设备是否已添加");
                            }
                            // Hides after either starting the activity or showing the toast, so
                            // both outcomes clear the dialog.
                            hideLoading();
                        } else {
                            hideLoading();
                            ToastUtil.showToast(mWXSDKInstance.getContext(), "获取设备信息失败，请检查设备是否已添加");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error in the token or channel request shows the same not-added toast
                        // as an empty list.
                        ToastUtil.showToast(mWXSDKInstance.getContext(), "获取设备信息失败，请检查设备是否已添加");
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        }
    }

    /**
     * Does nothing unless the Weex page is hosted by a WXBaseActivity; hideLoading follows the
     * same rule, so the two stay paired.
     */
    private void showLoading() {
        LogUtils.d(TAG, "showLoading()");
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXBaseActivity) {
            ((WXBaseActivity) context).showLoadingDialog(null);
        }
    }

    private void hideLoading() {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof WXBaseActivity) {
            ((WXBaseActivity) context).dismissLoadingDialog();
        }
    }

    /**
     * Refreshes the camera-ezviz access token for the logged-in account. Login problems fail fast
     * with code 5889, a successful fetch replies with errorCode 0 only, and other modelIds get no
     * reply at all.
     */
    @JSMethod
    public void deviceRefleshToken(String params, final JSCallback jsSuccessCallback, final JSCallback jsFailCallback) {
        LogUtils.i("weex method deviceRefleshToken params : " + params);
        if (TextUtils.isEmpty(params)) {
            return;
        }

        // Both login checks run before params are parsed, so they are reported whatever modelId
        // the page sent.
        if (!AccountVM.getInstance().isLogin()) {
            LogUtils.i("EzCameraManager deviceRefleshToken but no login ");
            jsFailCallback.invoke(this.returnDataToWeex(5889, "user no login", ""));
            return;
        }

        String loginAccout = AccountVM.getInstance().getLoginAccout();
        if (TextUtils.isEmpty(loginAccout)) {
            LogUtils.i("EzCameraManager deviceRefleshToken but 手机账号为空 ");
            jsFailCallback.invoke(this.returnDataToWeex(5889, "手机账号为空", ""));
            return;
        }

        String houseId = null;
        String modelId = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            houseId = jsonObject.optString("houseId");
            modelId = jsonObject.optString("modelId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Calling equals on the literal keeps a null modelId, left by unparsable params, out of
        // this branch without a null check.
        if ("camera-ezviz".equals(modelId)) {
            EzCameraManager.getEzCameraAccessToken(loginAccout, houseId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String s) {
                        // The token itself is not sent to JS; an empty message and empty data give
                        // just {"errorCode":0}.
                        jsSuccessCallback.invoke(DeviceModule.this.returnDataToWeex(0, "", ""));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Falls back to 900000001 unless the error carries its own code as a
                        // ServerHttpException or APPInternalException; the message is added only
                        // when non-empty.
                        int code = 900000001;
                        if (throwable instanceof ServerHttpException) {
                            code = ((ServerHttpException) throwable).getErrorCode();
                        } else if (throwable instanceof APPInternalException) {
                            code = ((APPInternalException) throwable).getErrorCode();
                        }
                        jsFailCallback.invoke(DeviceModule.this.returnDataToWeex(code, throwable.getMessage(), ""));
                    }
                });
        }
    }

    /**
     * Reports whether a camera is online as {"errorCode":0,"data":{"status":n}} with n being 1 or
     * 2. Failures, from bad params to a network error, answer through jsSuccessCallback with
     * status 2 rather than through the second callback; a modelId other than the two known ones
     * gets no reply.
     */
    @JSMethod
    @SuppressLint("CheckResult")
    public void getCameraInfo(String params, final JSCallback jsSuccessCallback, JSCallback callback) {
        LogUtils.d(TAG, "getCameraInfo() params : " + params);
        // Empty params are not rejected early here; new JSONObject on an empty string throws and
        // the catch below replies status 2.
        try {
            JSONObject jsonObject = new JSONObject(params);
            String deviceId = jsonObject.optString("deviceId");
            String houseId = jsonObject.optString("houseId");
            String modelId = jsonObject.optString("modelId");
            // An empty modelId is treated as camera-ezviz.
            if (TextUtils.isEmpty(modelId) || TextUtils.equals(modelId, "camera-ezviz")) {
                if (TextUtils.isEmpty(deviceId) ||TextUtils.isEmpty(houseId)) {
                    jsSuccessCallback.invoke(getCameraInfo(2));
                } else{
                    // This chain is tracked in a new local CompositeDisposable, separate from the
                    // field that onActivityDestroy disposes.
                    CompositeDisposable mCompositeDisposable = new CompositeDisposable();
                    // The token from getEzCameraAccessToken feeds the device-info request, so a
                    // failure in either step reaches onError.
                    EzCameraManager.getEzCameraAccessToken(houseId).flatMap(new Function<String, ObservableSource<String>>() {
                        @Override
                        public ObservableSource<String> apply(String token) throws Exception {
                            return HKHttpClient.getInstance().getCameraDeviceInfo(deviceId, token);
                        }
                    })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mCompositeDisposable.add(d);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                jsSuccessCallback.invoke(getCameraInfo(2));
                            }

                            @Override
                            public void onNext(String s) {
                                if (TextUtils.isEmpty(s)) {
                                    jsSuccessCallback.invoke(getCameraInfo(2));
                                } else {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        // data is read as a string and parsed again, then its
                                        // integer status is taken; any missing key or bad value
                                        // falls into the catch and replies 2.
                                        String data = jsonObject.getString("data");
                                        JSONObject dataObject = new JSONObject(data);
                                        int status = dataObject.getInt("status");
                                        // getCameraInfo(int) narrows the status: 1 stays 1,
                                        // anything else becomes 2.
                                        jsSuccessCallback.invoke(getCameraInfo(status));
                                    } catch (Exception e) {
                                        jsSuccessCallback.invoke(getCameraInfo(2));
                                    }
                                }
                            }
                        });
                }
            } else if (TextUtils.equals(modelId, "camera-lorreno")) {
                // deviceId is passed in the position where deviceConnect passes the device code
                // parsed from the QR code.
                LCHttpDataApi.checkOnlineStatus(houseId, deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new BaseObserver<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(Integer aBoolean) {
                            // The lorreno online status is passed through getCameraInfo, which
                            // folds any value other than 1 into 2.
                            jsSuccessCallback.invoke(getCameraInfo(aBoolean));
                        }

                        @Override
                        public void onPostError(Throwable throwable) {
                            super.onPostError(throwable);
                            jsSuccessCallback.invoke(getCameraInfo(2));
                        }


                    });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Params that are not JSON reply status 2.
            jsSuccessCallback.invoke(getCameraInfo(2));
        }
    }


    /**
     * Parses data into a JSONObject when non-empty; text that is not JSON is logged and dropped,
     * so the reply then has no data key.
     */
    private String returnDataToWeex(int errorCode, String errorMsg, String data) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                jsonObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnDataToWeex(errorCode, errorMsg, jsonObject);
    }

    /**
     * Builds the reply object, leaving out errorMsg when empty and data when null; for example
     * (5889, "user no login", null) gives {"errorCode":5889,"errorMsg":"user no login"}.
     */
    private String returnDataToWeex(int errorCode, String errorMsg, JSONObject data) {
        //01-定义Json对象，此对象为返回给JS端的结果
        JSONObject jsonObjectResult = new JSONObject();
        try {
            jsonObjectResult.put("errorCode", errorCode);
            if(!TextUtils.isEmpty(errorMsg)){
                jsonObjectResult.put("errorMsg", errorMsg);
            }
            if(data!=null){
                jsonObjectResult.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.i("returnDataToWeex : " + jsonObjectResult.toString());
        return jsonObjectResult.toString();
    }

    /**
     * errorCode is always 0 here and the outcome lives only in data.status; for example an online
     * value of 3 is reported as status 2.
     */
    private String getCameraInfo(int status) {
        JSONObject jsonObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            if(status == 1){
                dataObject.put("status", 1);
            }else{
                dataObject.put("status", 2);
            }
            jsonObject.put("errorCode", 0);
            jsonObject.put("data",dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG,"getCameraInfo() result = " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Disposing the shared composite cancels the chains registered in it when the hosting activity
     * is destroyed.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if(compositeDisposable!=null){
            compositeDisposable.dispose();
        }
    }
}
