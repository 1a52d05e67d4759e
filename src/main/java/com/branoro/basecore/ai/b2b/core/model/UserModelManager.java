/*
 * Wraps two account-level network calls as RxJava observables on a lazily created shared instance.
 * autoLogin sends the stored refresh token and the device UUID to the token refresh endpoint. When
 * the reply carries a non-empty access token, it copies the returned user fields into SDKContext
 * and saves the new refresh token, so later calls read the updated session. checkAppOnlineUpdate
 * posts the current version to an update-check endpoint. It emits a PluginUpdateBean whose
 * download URL has been decrypted with a key derived from the app version name.
 */
package com.branoro.basecore.ai.b2b.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.base.MSmartInternalException;
import com.branoro.basecore.ai.b2b.core.net.HttpRequestParam;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.basecore.ai.b2b.core.util.AppUtils;
import com.branoro.basecore.ai.b2b.core.util.DeviceUtils;
import com.branoro.basecore.ai.b2b.core.util.JsonUtils;
import com.branoro.basecore.ai.b2b.core.util.PhoneUtil;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.h5.AES128Coder;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModelManager {

    public static UserModelManager sInstance;

    public UserModelManager() {
    }

    /**
     * Double-checked lazy creation. The unlocked check skips the lock once the instance exists.
     * The second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static UserModelManager getInstance() {
        if (sInstance == null) {
            synchronized (UserModelManager.class) {
                if (sInstance == null) {
                    sInstance = new UserModelManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * expiresTime is optional: one value sets expires, two set expires and expires_re, and zero or
     * more than two add neither. A call with no arguments passes an empty array, not null, so the
     * null check only matters when null is passed explicitly.
     */
    public Observable<String> autoLogin(int... expiresTime) {
        String refreshToken = (String) SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(), "refreshToken", "");
        // With no saved refresh token, the event is posted and the stream fails at once, before
        // any request is made.
        if (TextUtils.isEmpty(refreshToken)) {
            EventBus.getDefault().post(new EventCenter<>(213));
            return Observable.error(new Throwable("refresh token is null"));
        }

        JSONObject body = new JSONObject();
        try {
            body.put("idKey", "uuid");
            body.put("idValue", DeviceUtils.getUUID());
            body.put("refreshToken", refreshToken);
            if (expiresTime != null) {
                if (expiresTime.length == 1) {
                    body.put("expires", expiresTime[0]);
                } else if (expiresTime.length == 2) {
                    body.put("expires", expiresTime[0]);
                    body.put("expires_re", expiresTime[1]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request runs on subscription. The flatMap turns the response data into either the
        // new access token or an error, and a JSONException while parsing the data also ends the
        // stream with an error.
        return RetrofitManager.getInstance().getApiService()
                .post("/sl/cas/authorize/token/refresh", body)
                .flatMap(response -> {
                    Observable<String> observable;
                    JSONObject data = new JSONObject(response.getData());
                    String token = data.optString("accessToken");
                    String refreshToken1 = data.optString("refreshToken");
                    String mobile = data.optString("mobile");
                    String uid = data.optString("userId");
                    String nickname = data.optString("nickname");
                    String salt = data.optString("salt");
                    // optString gives an empty string for a missing key, so an absent accessToken
                    // takes the error branch and leaves SDKContext untouched.
                    if (!TextUtils.isEmpty(token)) {
                        SDKContext.getInstance().setLogined(true);//登录成功后  需要设置登录状态
                        SDKContext.getInstance().setAccount(mobile);//设置登录的账号信息
                        SDKContext.getInstance().setUserID(uid);//设置uid
                        SDKContext.getInstance().setNickName(nickname);//设置登录的用户昵称
                        SDKContext.getInstance().setAuthToken(token);//设置authtoken
                        SDKContext.getInstance().setSalt(salt);//设置通信秘钥
                        SDKContext.getInstance().setUserInfoJsonStr(uid, nickname, mobile);//设置用户信息jsonstr
                        // The returned refresh token replaces the stored one. If the reply lacks
                        // it, an empty string is stored, and the next autoLogin then fails early
                        // at the empty check.
                        SharedPreferencesUtils.setParam(SDKContext.getInstance().getContext(), "refreshToken", refreshToken1);
                        observable = Observable.just(token);
                    } else
                        observable = Observable.error(new Throwable("token is null"));
                    return observable;
                });
    }

    /**
     * APP是否需要升级
     */
    public Observable<PluginUpdateBean> checkAppOnlineUpdate(Context context) {
        // Nothing is sent until subscription, and each subscription sends a new request.
        return Observable.create(new ObservableOnSubscribe<PluginUpdateBean>() {
            @Override
            public void subscribe(ObservableEmitter<PluginUpdateBean> emitter) {

                HashMap<String, Object> data = new HashMap<>();
                HashMap<String, String> urlGetParams = new HashMap<>();
                urlGetParams.put("appId", "1000");
                urlGetParams.put("clientType", "1");

                data.put("currentVersionCode", PhoneUtil.getVersionName(context));
                String bodyJsonStr = HttpRequestParam.buildBodyData(null, data);
                ModelServerManager.getInstanse().postHttpData("api.appvendor.example", 443, "v2/b2bgateway"
                        , "app/main/update/check", urlGetParams, bodyJsonStr, new MSmartDataCallback<String>() {
                            @Override
                            public void onComplete(String o) {
                                try {
                                    PluginUpdateBean pluginUpdateBean = JsonUtils.fromJson(o, PluginUpdateBean.class);
                                    // type and identifier are fixed here after parsing, replacing
                                    // any values taken from the response.
                                    pluginUpdateBean.type = "1";
                                    pluginUpdateBean.identifier = "APPMAIN";
                                    String detailDecodeTag = EncodeAndDecodeUtils.getInstance().encodeMD5(AppUtils.getVersionName(context));//md5加密
                                    // The key is the first 16 characters of the MD5 string of the
                                    // version name, the same length as a 16-byte AES-128 key.
                                    detailDecodeTag = detailDecodeTag.substring(0, 16);
                                    pluginUpdateBean.url = AES128Coder.decode(pluginUpdateBean.url, detailDecodeTag);
                                    emitter.onNext(pluginUpdateBean);
                                    emitter.onComplete();
                                } catch (Exception e) {
                                    emitter.onError(new MSmartInternalException(e.getMessage()));
                                }
                            }

                            @Override
                            public void onError(MSmartErrorMessage msmartError) {

                            }
                        });
            }
        });
    }

}
