/*
 * Wraps the camera calls of the home backend and of EZOpenSDK in RxJava Observables, and opens the
 * camera screens from their results. The backend methods build a JSONObject, post it through
 * RetrofitManager, and turn the MSHomeResponse data into a token, a devCode, a raw data string or
 * true. The two QR add flows split scanned text into serial number, verification code and device
 * type, check the serial locally, then check the network and fetch an access token before opening
 * SeriesNumSearchActivity. A non-empty token is also stored in the shared EZOpenSDK instance, so
 * SDK-backed calls made after it, like the device lookup in startEZRealPlayActivity, run with that
 * token.
 */
package com.branoro.ezcamera.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.ezcamera.HkNet.HKHttpClient;
import com.branoro.ezcamera.model.bean.HKCameraBean;
import com.branoro.ezcamera.model.bean.HKCameraManager;
import com.branoro.ezcamera.ui.activity.CameraRegisterActivity;
import com.branoro.ezcamera.ui.devicelist.SeriesNumSearchActivity;
import com.branoro.ezcamera.ui.realplay.EZRealPlayActivity;
import com.branoro.ezcamera.ui.util.EZUtils;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.taobao.weex.bridge.JSCallback;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalValidate;
import com.videogo.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EzCameraManager {

    /**
     * Sends the account held by SDKContext as "phone", together with houseId. The Observable emits
     * the token string, and emits an empty string when the data has no "accessToken" field,
     * because optString returns "" for a missing key.
     */
    public static Observable<String> getEzCameraAccessToken(String houseId) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("phone", SDKContext.getInstance().getAccount());
            paramObject.put("houseId", houseId);
        } catch (JSONException e) {
            // put only fails here on an invalid key or number, and the catch just logs, so the
            // request is still sent with whichever fields were already added.
            e.printStackTrace();
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/ys/token/getAccessToken", paramObject)
                .flatMap(new Function<MSHomeResponse, Observable<String>>() {
                    @Override
                    public Observable<String> apply(MSHomeResponse msHomeResponse) throws Exception {
                        // getData() must hold a JSON object; otherwise this constructor throws
                        // JSONException inside flatMap, and the subscriber gets it through onError
                        // instead of a token.
                        JSONObject jsonObject = new JSONObject(msHomeResponse.getData());
                        String accessToken = jsonObject.optString("accessToken");
                        LogUtils.d("accessToken empty=" + TextUtils.isEmpty(accessToken));
                        // The guard keeps an empty token from overwriting the one already held by
                        // the EZOpenSDK singleton, which every later SDK call in the process
                        // shares. The empty value is still emitted, so subscribers must check it
                        // themselves.
                        if (!TextUtils.isEmpty(accessToken))
                            EZOpenSDK.getInstance().setAccessToken(accessToken);
                        return Observable.just(accessToken);
                    }
                });
    }

    /**
     * Same request and token handling as the overload above, except the caller passes the phone
     * account instead of it being read from SDKContext.
     */
    public static Observable<String> getEzCameraAccessToken(String account, String houseId) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("phone", account);
            paramObject.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/ys/token/getAccessToken", paramObject)
                .flatMap(new Function<MSHomeResponse, Observable<String>>() {
                    @Override
                    public Observable<String> apply(MSHomeResponse msHomeResponse) throws Exception {
                        JSONObject jsonObject = new JSONObject(msHomeResponse.getData());
                        String accessToken = jsonObject.optString("accessToken");
                        LogUtils.d("accessToken empty=" + TextUtils.isEmpty(accessToken));
                        if (!TextUtils.isEmpty(accessToken))
                            EZOpenSDK.getInstance().setAccessToken(accessToken);
                        return Observable.just(accessToken);
                    }
                });
    }


    /**
     * Posts the serial, verification code and house to the backend add endpoint and emits the
     * "devCode" from the response data, or "" when that field is missing.
     */
    public static Observable<String> addEZCamera(String deviceSerial, String verificationCode,String houseId) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("deviceSerial", deviceSerial);
            paramObject.put("verificationCode", verificationCode);
            paramObject.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/ys/device/add", paramObject)
                .flatMap(new Function<MSHomeResponse, Observable<String>>() {
                    @Override
                    public Observable<String> apply(MSHomeResponse msHomeResponse) throws Exception {
                        JSONObject jsonObject = new JSONObject(msHomeResponse.getData());
                        String devCode = jsonObject.optString("devCode");
                        return Observable.just(devCode);
                    }
                });
    }


    /**
     * Only idType, devCode and, when non-empty, modelId go into the request body; houseId and
     * unionId are accepted but not sent.
     */
    public static Observable<Boolean> deleteDevice(String idType, String modelId, String devCode, String houseId, String unionId) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("idType", idType);
            if (!TextUtils.isEmpty(modelId))
                paramObject.put("modelId", modelId);
            paramObject.put("devCode", devCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/del", paramObject)
                .flatMap(new Function<MSHomeResponse, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(MSHomeResponse msHomeResponse) throws Exception {
                        // Any successful response maps to true, whatever its data says. Failures
                        // arrive through onError, so subscribers never get false from this method.
                        return Observable.just(true);
                    }
                });
    }


    /**
     * Posts an empty body and emits true once the backend accepts the request; the code itself
     * comes back to the user outside this response.
     */
    public static Observable<Boolean> getVerifyCodeForCamera() {
        JSONObject paramObject = new JSONObject();
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/ys/msg/server/openYSService/smsCode", paramObject)
                .flatMap(new Function<MSHomeResponse, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(MSHomeResponse msHomeResponse) throws Exception {
                        return Observable.just(true);
                    }
                });
    }

    /**
     * Emits the whole data string of the device info response for devCode. Any verification-code
     * field has to be pulled out of that JSON by the caller.
     */
    public static Observable<String> getEzCameraVerifyCode(String devCode) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("devCode", devCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/get/info", paramObject)
                .flatMap(new Function<MSHomeResponse, Observable<String>>() {
                    @Override
                    public Observable<String> apply(MSHomeResponse msHomeResponse) throws Exception {
                        return Observable.just(msHomeResponse.getData());
                    }
                });
    }


    /**
     * Input is the raw QR text. Text starting with "ys7" goes to addCameraWithVerifyCode instead;
     * any other text is split here on line breaks. A null qrCode skips that branch, and the
     * indexOf below then throws.
     */
    public static void addCamera(Activity activity, String houseId, String unionId, String qrCode) {
        if (qrCode != null && qrCode.startsWith("ys7")) {
            addCameraWithVerifyCode(activity, houseId, unionId, qrCode);
            return;
        }
        String mSerialNoStr;
        String mSerialVeryCodeStr = "";
        String deviceType;
        int codeType = 1;
        LogUtils.i("EzCameraManager addCamera houseId : " + houseId + " , masterId : " + unionId + " , qrCode : " + qrCode);
        // QR text lines: optional header, serial number, verification code, device type
        String[] split = {"\n\r", "\r\n", "\r", "\n"};
        int serialNoIndex = -1;
        int veryCodeIndex;
        int typeIndex;
        // Picks the first separator in array order that occurs anywhere in the text, not the one
        // at the earliest position. The text before it is always dropped as a header line, so
        // "SN123\nABCDEF\nTYPE1" gives "ABCDEF" as the serial.
        for (String value : split) {
            if (serialNoIndex == -1) {
                serialNoIndex = qrCode.indexOf(value);
                // A break found in the last two characters counts as absent. For "SN123\n" (length
                // 6) the index 5 is greater than 3, so the whole text is kept and parsed from the
                // start.
                if (serialNoIndex > (qrCode.length() - 3)) {
                    serialNoIndex = -1;
                }
                if (serialNoIndex != -1)
                    codeType = value.length();
            }
        }
        // codeType is the separator length, 1 or 2, so the substring starts just past the whole
        // break. For "HDR\r\nSN123\r\nABCDEF\r\nTYPE1" the "\r\n" sits at index 3, and subTxt
        // becomes "SN123\r\nABCDEF\r\nTYPE1".
        String subTxt = serialNoIndex != -1 ? qrCode.substring(serialNoIndex + codeType) : qrCode;
        mSerialNoStr = "";
        veryCodeIndex = -1;
        // The serial is the text before the next break. In the example, "\r\n" is found at index
        // 5, which gives mSerialNoStr "SN123" and leaves codeType at 2.
        for (int i = 0, length = split.length; i < length; i++) {
            String str = split[i];
            if (veryCodeIndex == -1) {
                veryCodeIndex = subTxt.indexOf(str);
                if (veryCodeIndex != -1) {
                    mSerialNoStr = subTxt.substring(0, veryCodeIndex);
                    codeType = str.length();
                }
            }
        }
        // Skips past the serial and its break: 5 + 2 = 7, so subTxt becomes "ABCDEF\r\nTYPE1". The
        // length check keeps substring in range.
        if (mSerialNoStr != null && veryCodeIndex != -1) {
            typeIndex = veryCodeIndex + codeType;
            if (typeIndex <= subTxt.length())
                subTxt = subTxt.substring(typeIndex);
        }

        typeIndex = -1;
        // The verification code is the text before the next break, "ABCDEF" in the example.
        // codeType is not updated here, so the skip below assumes this break is as long as the one
        // after the serial.
        for (String str2 : split) {
            if (typeIndex == -1) {
                typeIndex = subTxt.indexOf(str2);
                if (typeIndex != -1) {
                    mSerialVeryCodeStr = subTxt.substring(0, typeIndex);
                }
            }
        }
        // Skips past the code and the break: 6 + 2 = 8, which leaves "TYPE1" as the device type.
        // When there is no third break, subTxt stays as it is and the verification code stays "".
        if (mSerialNoStr != null && typeIndex != -1) {
            int m2 = typeIndex + codeType;
            if (m2 <= subTxt.length())
                subTxt = subTxt.substring(m2);
        }
        if (subTxt == null || subTxt.length() <= 0) {
            deviceType = "";
        } else {
            // Removes any remaining carriage returns from the device type, e.g. when a "\n\r"
            // split leaves a stray "\r" in the last line.
            if (TextUtils.isEmpty(subTxt) || !subTxt.contains("\r")) {
                deviceType = subTxt;
            } else {
                deviceType = subTxt.replace("\r", "");
            }
        }
        // With no break after the header, the remainder is taken as the serial. Plain text "SN123"
        // with no breaks at all therefore becomes both the serial and the device type, with an
        // empty verification code.
        if (veryCodeIndex == -1) {
            mSerialNoStr = subTxt;
        }
        if (mSerialNoStr == null) {
            mSerialNoStr = qrCode;
        }
        LogUtils.i("EzCameraManager mSerialNoStr = " + mSerialNoStr + ",mSerialVeryCodeStr = " + mSerialVeryCodeStr + ",deviceType = " + deviceType);
        LogUtils.i("EzCameraManager mSerialNoStr = " + mSerialNoStr + ",mSerialVeryCodeStr = " + mSerialVeryCodeStr + ",deviceType = " + deviceType);
        // Local serial check through the SDK; on failure the BaseException error code picks the
        // toast and the flow stops before any network call.
        LocalValidate localvalidate = new LocalValidate();
        try {
            localvalidate.localValidatSerialNo(mSerialNoStr);
            LogUtils.i(mSerialNoStr);
        } catch (BaseException baseexception) {
            showSerialErrorToast(baseexception.getErrorCode());
            LogUtils.e("EzCameraManager searchCameraBySN-> local validate serial no fail, errCode:" + baseexception.getErrorCode());
            return;
        }
        // Stops with a toast when there is no network, before the token request is even built.
        if (!ConnectionDetector.isNetworkAvailable(SDKContext.getInstance().getContext())) {
            ToastUtil.showToast(SDKContext.getInstance().getContext(), R.string.query_camera_fail_network_exception);
            return;
        }

        LogUtils.i("Validate addEZCamera qrCode : " + subTxt);
        // Copies into fresh locals so the anonymous observer below can capture effectively final
        // values.
        String serialNoStr = mSerialNoStr;
        String serialVeryCodeStr = mSerialVeryCodeStr;
        String deviceTypeStr = deviceType;
        // The access token must be fetched before the search screen opens, and the
        // getEzCameraAccessToken call also stores it in EZOpenSDK. subscribeOn(io) keeps the post
        // off the main thread, and observeOn(main) makes the toasts and activity starts below run
        // on the UI thread.
        getEzCameraAccessToken(houseId).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        onSuccess(s);
                    }

                    // The emitted token is not used. Type 1 plus serial, code, device type and
                    // houseId are the extras sent to SeriesNumSearchActivity.
                    protected void onSuccess(String data) {
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putString("SerialNo", serialNoStr);
                        b.putString("very_code", serialVeryCodeStr);
                        b.putString("device_type", deviceTypeStr);
                        b.putString("houseId", houseId);
                        Intent intent1 = new Intent(activity, SeriesNumSearchActivity.class);
                        intent1.putExtras(b);
                        activity.startActivity(intent1);
                    }


                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof ServerHttpException) {
                            ServerHttpException serverHttpException = (ServerHttpException) throwable;
                            // Only a ServerHttpException with code 3010 whose message contains
                            // "10011" opens CameraRegisterActivity with the houseId. Every other
                            // failure just shows its message as a toast.
                            if (3010 == serverHttpException.getErrorCode() && !TextUtils.isEmpty(serverHttpException.getMessage()) && serverHttpException.getMessage().contains("10011")) {
                                Intent intent = new Intent();
                                intent.putExtra("houseId", houseId);
                                intent.setClass(activity, CameraRegisterActivity.class);
                                activity.startActivity(intent);
                            } else {
                                ToastUtil.showToast(activity, throwable.getMessage());
                            }
                        } else {
                            ToastUtil.showToast(activity, throwable.getMessage());
                        }

                    }
                });


    }

    /**
     * The token is fetched for deviceBean.houseId, while the houseId parameter is only passed on
     * to the live-view screen. Exactly one of promise or errPromise is invoked with an empty
     * string once the chain ends.
     */
    public static void startEZRealPlayActivity(Context context, HKCameraBean deviceBean, String houseId, boolean isMyHouse, String masterId, JSCallback promise, JSCallback errPromise) {
        // flatMap orders the two steps: the device lookup through HKHttpClient starts only after
        // the token has been stored, and a token failure skips the lookup and goes straight to
        // onError.
        getEzCameraAccessToken(deviceBean.houseId).flatMap(new Function<String, ObservableSource<EZDeviceInfo>>() {
            @Override
            public ObservableSource<EZDeviceInfo> apply(String accessToken) throws Exception {
                return HKHttpClient.getInstance().getEZDeviceInfo(deviceBean.deviceSerial);
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseObserver<EZDeviceInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(EZDeviceInfo ezDeviceInfo) {
                        // Passes 0 to EZUtils.getCameraInfoFromDevice; a null result means no
                        // camera was resolved, so the user gets a toast and errPromise fires
                        // instead of the screen opening.
                        EZCameraInfo cameraInfo = EZUtils.getCameraInfoFromDevice(ezDeviceInfo, 0);
                        LogUtils.i("EzCameraManager startEZRealPlayActivity onNext " + cameraInfo);
                        if (cameraInfo == null) {
                            ToastUtil.showToast(context, context.getString(R.string.not_get_camera_info_please_confirm));
                            errPromise.invoke("");
                        } else {
                            gotoEZRealPlayActivity(context, deviceBean, cameraInfo, ezDeviceInfo, houseId, isMyHouse, masterId);
                            promise.invoke("");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failures from either the token fetch or the device lookup land here, and
                        // the raw message is shown to the user.
                        LogUtils.i("EzCameraManager startEZRealPlayActivity onError " + throwable.getMessage());
                        ToastUtil.showToast(context, throwable.getMessage());
                        errPromise.invoke("");
                    }
                });
    }

    /**
     * The extra keys here must match the ones EZRealPlayActivity reads. HKCameraBean must be
     * Parcelable or Serializable for this putExtra overload to compile.
     */
    public static void gotoEZRealPlayActivity(Context context, HKCameraBean deviceBean, EZCameraInfo cameraInfo, EZDeviceInfo ezDeviceInfo, String houseId, boolean isMyHouse, String masterId) {
        Intent intent = new Intent(context, EZRealPlayActivity.class);
        intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
        intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", ezDeviceInfo);
        intent.putExtra("deviceBean", deviceBean);
        intent.putExtra("masterId", masterId);
        intent.putExtra("houseId", houseId);
        intent.putExtra("is_my_house", isMyHouse);
        context.startActivity(intent);
    }

    /**
     * Posts the SMS code to the register endpoint and emits true on any successful response.
     */
    public static Observable<Boolean> openYSService(String smsCode) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("smsCode", smsCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/ys/register", paramObject)
                .flatMap(new Function<MSHomeResponse, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(MSHomeResponse msHomeResponse) throws Exception {
                        return Observable.just(true);
                    }
                });
    }

    /**
     * Parses the same layout as addCamera: header, serial number, verification code, device type.
     * It differs only when there is no break after the verification code.
     */
    public static void addCameraWithVerifyCode(Activity activity, String houseId, String unionId, String qrCode) {
        String mSerialNoStr;
        String mSerialVeryCodeStr = "";
        String deviceType;
        int codeType = 1;
        LogUtils.i("EzCameraManager addCamera houseId : " + houseId + " , masterId : " + unionId + " , qrCode : " + qrCode);
        // QR text lines: optional header, serial number, verification code, device type
        String[] split = {"\n\r", "\r\n", "\r", "\n"};
        int serialNoIndex = -1;
        int veryCodeIndex;
        int typeIndex;
        int m1;
        // Same header detection as in addCamera: the first separator in array order wins, and a
        // break found in the last two characters is ignored.
        for (int i = 0, length = split.length; i < length; i++) {
            String str1 = split[i];
            if (serialNoIndex == -1) {
                serialNoIndex = qrCode.indexOf(str1);
                if (serialNoIndex > (qrCode.length() - 3)) {
                    serialNoIndex = -1;
                }
                if (serialNoIndex != -1)
                    codeType = str1.length();
            }
        }
        String subTxt = serialNoIndex != -1 ? qrCode.substring(serialNoIndex + codeType) : qrCode;
        mSerialNoStr = "";
        veryCodeIndex = -1;
        for (int i = 0, length = split.length; i < length; i++) {
            String str = split[i];
            if (veryCodeIndex == -1) {
                veryCodeIndex = subTxt.indexOf(str);
                if (veryCodeIndex != -1) {
                    mSerialNoStr = subTxt.substring(0, veryCodeIndex);
                    codeType = str.length();
                }
            }
        }
        if (mSerialNoStr != null && veryCodeIndex != -1) {
            int m = veryCodeIndex + codeType;
            if (m <= subTxt.length())
                subTxt = subTxt.substring(m);
        }

        typeIndex = -1;
        for (String str2 : split) {
            if (typeIndex == -1) {
                typeIndex = subTxt.indexOf(str2);
                if (typeIndex != -1) {
                    mSerialVeryCodeStr = subTxt.substring(0, typeIndex);
                }
            }
        }
        // No line break after the verification code: the rest is the verification code
        if (typeIndex == -1) {
            LogUtil.d("EzCameraManager", "parse very code new");
            // Example: "HDR\nSN123\nABCDEF" gives serial "SN123" and verification code "ABCDEF"
            // here, where addCamera would leave the code empty. Since subTxt is not cut, "ABCDEF"
            // also becomes the device type.
            mSerialVeryCodeStr = subTxt;
        }
        if (mSerialNoStr != null && typeIndex != -1) {
            m1 = typeIndex + codeType;
            if (m1 <= subTxt.length())
                subTxt = subTxt.substring(m1);
        }
        if (subTxt == null || subTxt.length() <= 0) {
            deviceType = "";
        } else {
            if (TextUtils.isEmpty(subTxt) || !subTxt.contains("\r")) {
                deviceType = subTxt;
            } else {
                deviceType = subTxt.replace("\r", "");
            }
        }
        // As in addCamera, with no serial break the remainder replaces the empty serial.
        if (veryCodeIndex == -1) {
            mSerialNoStr = subTxt;
        }
        if (mSerialNoStr == null) {
            mSerialNoStr = qrCode;
        }
        LogUtils.i("EzCameraManager mSerialNoStr = " + mSerialNoStr + ",mSerialVeryCodeStr = " + mSerialVeryCodeStr + ",deviceType = " + deviceType);
        LogUtils.i("EzCameraManager mSerialNoStr = " + mSerialNoStr + ",mSerialVeryCodeStr = " + mSerialVeryCodeStr + ",deviceType = " + deviceType);
        LocalValidate localvalidate = new LocalValidate();
        try {
            localvalidate.localValidatSerialNo(mSerialNoStr);
            LogUtils.i(mSerialNoStr);
        } catch (BaseException baseexception) {
            showSerialErrorToast(baseexception.getErrorCode());
            LogUtils.e("EzCameraManager searchCameraBySN-> local validate serial no fail, errCode:" + baseexception.getErrorCode());
            return;
        }
        if (!ConnectionDetector.isNetworkAvailable(SDKContext.getInstance().getContext())) {
            ToastUtil.showToast(SDKContext.getInstance().getContext(), R.string.query_camera_fail_network_exception);
            return;
        }

        LogUtils.i("Validate addEZCamera qrCode : " + subTxt);
        String serialNoStr = mSerialNoStr;
        String serialVeryCodeStr = mSerialVeryCodeStr;
        String deviceTypeStr = deviceType;
        // Same token gate and same error routing as in addCamera; only the parsed values passed to
        // SeriesNumSearchActivity can differ.
        getEzCameraAccessToken(houseId).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        onSuccess(s);
                    }

                    protected void onSuccess(String data) {
                        Bundle b = new Bundle();
                        b.putInt("type", 1);
                        b.putString("SerialNo", serialNoStr);
                        b.putString("very_code", serialVeryCodeStr);
                        b.putString("device_type", deviceTypeStr);
                        b.putString("houseId", houseId);
                        Intent intent1 = new Intent(activity, SeriesNumSearchActivity.class);
                        intent1.putExtras(b);
                        activity.startActivity(intent1);
                    }


                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof ServerHttpException) {
                            ServerHttpException serverHttpException = (ServerHttpException) throwable;
                            // Same 3010 and "10011" check as in addCamera, sending the user to
                            // CameraRegisterActivity with the houseId.
                            if (3010 == serverHttpException.getErrorCode() && !TextUtils.isEmpty(serverHttpException.getMessage()) && serverHttpException.getMessage().contains("10011")) {
                                Intent intent = new Intent();
                                intent.putExtra("houseId", houseId);
                                intent.setClass(activity, CameraRegisterActivity.class);
                                activity.startActivity(intent);
                            } else {
                                ToastUtil.showToast(activity, throwable.getMessage());
                            }
                        } else {
                            ToastUtil.showToast(activity, throwable.getMessage());
                        }

                    }
                });

    }

    /**
     * Maps the error code from the local serial check to a toast: 410026 and 410030 each have
     * their own string, and any other code falls through to the generic serial error. The
     * application context from SDKContext is used, so no Activity is needed.
     */
    public static void showSerialErrorToast(int errorCode) {
        switch (errorCode) {
            case 410026:
                ToastUtil.showToast(SDKContext.getInstance().getContext(), R.string.serial_number_is_null);
                return;
            case 410030:
                ToastUtil.showToast(SDKContext.getInstance().getContext(), R.string.unable_identify_two_dimensional_code_tip);
                return;
        }
        ToastUtil.showToast(SDKContext.getInstance().getContext(), R.string.serial_number_error);
    }

    /**
     * Opens the search screen with type 0 and no other extras, started from the SDKContext context
     * rather than an Activity.
     */
    public static void addCameraBySN() {
        Bundle b = new Bundle();
        b.putInt("type", 0);
        Intent intent1 = new Intent(SDKContext.getInstance().getContext(), SeriesNumSearchActivity.class);
        intent1.putExtras(b);
        SDKContext.getInstance().getContext().startActivity(intent1);
    }

    /**
     * Reads the device from the HKCameraManager cache only, with no network call; 2 is returned
     * when the id is not cached, otherwise the SDK status value as stored.
     */
    public static int getHKDeviceOnLineStatusById(String devId) {
        EZDeviceInfo ezDeviceInfoById = HKCameraManager.getInstance().getEZDeviceInfoById(devId);
        if (ezDeviceInfoById == null) return 2;
        return ezDeviceInfoById.getStatus();
    }

    /**
     * Unlike the QR add flows, this adds the raw QR text and masterId to the extras and takes the
     * type from the caller. It skips both the token fetch and the local serial check.
     */
    public static void launchSeriesNumSearch(Activity activity, int resultType, String qrcode, String serialNoStr, String serialVeryCodeStr, String deviceType, String houseId, String unionId) {
        LogUtils.i("EzCameraManager addCameraByQrcode resultType : " + resultType + " , qrcode : " + qrcode + " , serialNoStr : " + serialNoStr +
                " , serialVeryCodeStr : " + serialVeryCodeStr + " , deviceType : " + deviceType + " , houseId : " + houseId + " , masterId : " + unionId);
        Bundle b = new Bundle();
        b.putInt("type", resultType);
        b.putString("rawResult", qrcode);
        b.putString("SerialNo", serialNoStr);
        b.putString("very_code", serialVeryCodeStr);
        b.putString("houseId", houseId);
        b.putString("masterId", unionId);
        b.putString("device_type", deviceType);
        LogUtils.i("EzCameraManager very_code:" + serialVeryCodeStr);
        Intent intent1 = new Intent(activity, SeriesNumSearchActivity.class);
        intent1.putExtras(b);
        activity.startActivity(intent1);
    }

    /**
     * The SDK call runs synchronously on the subscribing thread, so the caller picks a background
     * thread with subscribeOn. With isNeedAdd false it emits true at once without touching the
     * SDK.
     */
    public static Observable<Boolean> activityCameraOnEz(boolean isNeedAdd, String deviceSerial, String ezVerifyCode) {
        return Observable.create(emitter-> {
            try {
                if (isNeedAdd) {
                    EZOpenSDK.getInstance().addDevice(deviceSerial, ezVerifyCode);
                }
                emitter.onNext(true);
                emitter.onComplete();
            } catch (BaseException e) {
                // Turns the SDK BaseException into a ServerHttpException that keeps its code and
                // message, so subscribers handle both error sources the same way.
                emitter.onError(new ServerHttpException(e.getErrorCode(), e.getMessage()));
            }
        });
    }

    /**
     * The devCode argument is sent under the "deviceSerial" key; the raw response data string is
     * emitted unparsed.
     */
    public static Observable<String> getEzCameraInfo(String devCode) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("deviceSerial", devCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/ys/device/get", paramObject).flatMap(new Function<MSHomeResponse, Observable<String>>() {
            @Override
            public Observable<String> apply(MSHomeResponse msHomeResponse) throws Exception {
                return Observable.just(msHomeResponse.getData());
            }
        });
    }

    /**
     * Builds a partial update body. For modelId "d1" and name "Door" it posts
     * {"devCode":"d1","fields":["devName"],"info":{"devName":"Door"}}, so only the fields listed
     * in "fields" are meant to change.
     */
    public static Observable<String> updateEZCameraName(String modelId, String name) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("devCode", modelId);
            String[] fields = {"devName"};
            paramObject.put("fields", new JSONArray(fields));
            JSONObject info = new JSONObject();
            info.put("devName", name);
            paramObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/update", paramObject).flatMap(new Function<MSHomeResponse, Observable<String>>() {
            @Override
            public Observable<String> apply(MSHomeResponse msHomeResponse) throws Exception {
                return Observable.just(msHomeResponse.getData());
            }
        });
    }

    /**
     * shieldStatus is sent as the integer "enable" value, unchanged; the raw response data string
     * is emitted.
     */
    public static Observable<String> setEZCameraShieldStatus(String deviceSerial, int shieldStatus) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("deviceSerial", deviceSerial);
            paramObject.put("enable", shieldStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/ys/camera/cover/set", paramObject)
                .flatMap(new Function<MSHomeResponse, Observable<String>>() {
                    @Override
                    public Observable<String> apply(MSHomeResponse msHomeResponse) throws Exception {
                        return Observable.just(msHomeResponse.getData());
                    }
                });
    }

    /**
     * Reads the cover state for the serial within houseId and emits the raw data string for the
     * caller to parse.
     */
    public static Observable<String> getEZCameraShieldStatus(String deviceSerial, String houseId) {
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("deviceSerial", deviceSerial);
            paramObject.put("houseId", houseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RetrofitManager.getInstance().getApiService().post("/sl/home/device/third/ys/camera/cover/get", paramObject)
                .flatMap(new Function<MSHomeResponse, Observable<String>>() {
                    @Override
                    public Observable<String> apply(MSHomeResponse msHomeResponse) throws Exception {
                        return Observable.just(msHomeResponse.getData());
                    }
                });
    }

    /**
     * Emits the probe status as an Integer, or 0 when the SDK gives no result or neither a probe
     * object nor an exception. This call is also synchronous and needs a background scheduler.
     */
    public static Observable<Integer> probeDeviceInfo(String deviceSerial, String ezVerifyCode) {
        return Observable.create(emitter-> {
            EZProbeDeviceInfoResult ezProbeDeviceInfoResult = null;
            try {
                ezProbeDeviceInfoResult = EZOpenSDK.getInstance().probeDeviceInfo(deviceSerial, ezVerifyCode);
                if (ezProbeDeviceInfoResult != null) {
                    if (ezProbeDeviceInfoResult.getBaseException() != null) {
                        LogUtils.d("probeDeviceInfo", "errorCode=" + ezProbeDeviceInfoResult.getBaseException().getErrorCode() + ";errorMsg=" + ezProbeDeviceInfoResult.getBaseException().getErrorInfo().description);
                        int errorCode = ezProbeDeviceInfoResult.getBaseException().getErrorCode();
                        // Three error groups get fixed messages: 120022 or 120024 uses the
                        // added-by-others string, 120020 the added-by-yourself string, and 120002
                        // a fixed text. Each returns before any status is emitted.
                        if (errorCode == 120022 || errorCode == 120024){
                            emitter.onError(new ServerHttpException(errorCode, SDKContext.getInstance().getContext().getString(R.string.scan_device_add_by_others)));
                            return;
                        }
                        else if (errorCode == 120020){
                            emitter.onError(new ServerHttpException(errorCode, SDKContext.getInstance().getContext().getString(R.string.ez_camera_added_by_yourself)));
                            return;
                        }
                        else if (errorCode == 120002){
                            emitter.onError(new ServerHttpException(errorCode, "设备没有注册到萤石平台"));
                            return;
                        }

                    }
                    // Any other error code falls through. If a probe object is present anyway, its
                    // status is emitted and the exception is ignored.
                    if (ezProbeDeviceInfoResult.getEZProbeDeviceInfo() != null) {
                        LogUtils.d("probeDeviceInfo", "EZProbeDeviceInfo status=" + ezProbeDeviceInfoResult.getEZProbeDeviceInfo().getStatus());
                    }
                    if (ezProbeDeviceInfoResult.getEZProbeDeviceInfo() != null) {
                        emitter.onNext(ezProbeDeviceInfoResult.getEZProbeDeviceInfo().getStatus());
                        emitter.onComplete();
                    }
                    else {
                        LogUtils.d("probe device info is null");
                        // No probe object: the exception, if any, becomes a ServerHttpException
                        // carrying its code and description; otherwise 0 is emitted as a neutral
                        // status.
                        BaseException baseException = ezProbeDeviceInfoResult.getBaseException();
                        if (baseException != null) {
                            emitter.onError(new ServerHttpException(baseException.getErrorCode(), baseException.getErrorInfo().description));
                        }
                        else {
                            LogUtils.d("bass exception is null");
                            emitter.onNext(0);
                            emitter.onComplete();
                        }
                    }
                } else {
                    LogUtils.d("probeDeviceInfo", "probeDeviceInfo result is null");
                    emitter.onNext(0);
                    emitter.onComplete();
                }

            } catch (Exception e) {
                // Any exception thrown by the probe, including one from reading the error info,
                // ends the stream through onError unchanged.
                LogUtils.d("probeDeviceInfo", "probeDeviceInfo error = " + e.getMessage());
                e.printStackTrace();
                emitter.onError(e);
            }
        });



    }

    /**
     * hkCameraBean supplies idType, device type and devId as idType, modelId and devCode; houseId
     * and masterId are passed through to deleteDevice.
     */
    public static void deleteCamera(Context context, String houseId, String masterId, HKCameraBean hkCameraBean) {
        EzCameraManager.deleteDevice(hkCameraBean.idType, hkCameraBean.getDeviceType(), hkCameraBean.devId, houseId, masterId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean status) {
                        onResult(status);
                    }

                    // Error path: shows the message and dismisses any loading dialog still open
                    // for this context.
                    @Override
                    public void onPostError(Throwable throwable) {
                        ToastUtil.showToast(context, throwable.getMessage());
                        DialogUtils.dismissLoadingDialog(context);

                    }

                    // The loading dialog is shown and dismissed within the same synchronous block
                    // when status is true, since deleteDevice only emits true.
                    public void onResult(Boolean status) {
                        DialogUtils.showLoadingDialog(context, context.getString(R.string.loading));
                        if (status) {
                            ToastUtil.showToast(context, R.string.del_success);
                            DialogUtils.dismissLoadingDialog(context);
                            // Other screens learn about the deletion through EventBus: event code
                            // 2134 carrying the deleted bean, posted after the success toast.
                            EventBus.getDefault().post(new EventCenter<>(2134, hkCameraBean));
                        }
                    }
                });
    }
}
