/*
 * Adapts the callback API of the OrionClient singleton to the app's ICallback, reporting results
 * through onSuccess and failures through onFaild(message, code). Most methods parse a JSON params
 * string with the shared Gson into a request bean, make one client call, and forward its outcome;
 * exceptions caught while preparing or sending are reported with code -1. The device list, device
 * info, device status and skill list calls use dedicated callback classes. On AUTH_ERROR_CODE
 * those classes run reAuthorize, which fetches a token with getOrion and then authorizes with it,
 * before repeating the original call. The Wi-Fi status and setup calls first derive a request key
 * from a timestamp.
 */
package com.branoro.msmartsdk.config.orion.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.config.orion.bean.RequestBean;
import com.branoro.msmartsdk.config.orion.bean.StatesBean;
import com.branoro.msmartsdk.config.orion.bean.WifiBean;
import com.branoro.msmartsdk.config.orion.bean.WifiRequestBean;
import com.branoro.msmartsdk.config.orion.callback.IAuthorizeCallback;
import com.branoro.msmartsdk.config.orion.callback.ICallback;
import com.sdk.orion.bean.MyAlarmCheckBean;
import com.sdk.orion.bean.MyAlarmDelBean;
import com.sdk.orion.bean.MyAlarmDetailBean;
import com.sdk.orion.bean.MyAlarmModifyBean;
import com.sdk.orion.bean.MyAlarmSetBean;
import com.sdk.orion.bean.MyAlarmSimpleSceneDetailBean;
import com.sdk.orion.bean.MyAlarmSimpleSceneSetBean;
import com.sdk.orion.bean.SkillDetailData;
import com.sdk.orion.bean.SkillListBean;
import com.sdk.orion.bean.SpeakerHistory;
import com.sdk.orion.bean.SpeakerInfo;
import com.sdk.orion.bean.XiaoWeiAccountStatusBean;
import com.sdk.orion.callback.AuthorizeCallBack;
import com.sdk.orion.callback.ContentCallBack;
import com.sdk.orion.callback.DeviceDeleteCallBack;
import com.sdk.orion.callback.JsonCallback;
import com.sdk.orion.callback.LogoutCallBack;
import com.sdk.orion.callback.UploadSelectedSpeakerCallback;
import com.sdk.orion.callback.VoidCallBack;
import com.sdk.orion.callback.XiaoWeiJsonCallback;
import com.sdk.orion.orion.OrionClient;
import com.sdk.orion.utils.Action;
import com.sdk.orion.utils.Constant;
import com.sdk.orion.utils.ParamsUtils.Slots;
import com.sdk.orion.utils.PublicMethod;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class BoundApi {

    /** Error code that makes the speaker calls re-authorize and retry. */
    public static final int AUTH_ERROR_CODE = 1111;

    public static final String TAG = "BoundApi";

    /**
     * One shared Gson instance serves every params-parsing method; Gson is thread-safe, so
     * concurrent calls may reuse it.
     */
    public static final Gson GSON = new Gson();

    /**
     * The client derives the key from the app context held by SDKContext and the given type.
     * Callers in this class pass a timestamp as the type, so that context must be set before any
     * Wi-Fi call.
     */
    public static String getRequestKey2(int type) {
        Context context = SDKContext.getInstance().getContext();
        String requestKey = OrionClient.getInstance().generateRequestKey(context, type);
        LogUtils.d(TAG, "getRequestKey() requestKey = " + requestKey);
        return requestKey;
    }

    /**
     * The params JSON must match Slots.CheckSimpleStep. A parse error is thrown inside the try and
     * reported as onFaild(message, -1), and in that case the client is never called.
     */
    public static void checkSimpleStep(String params, final ICallback<MyAlarmCheckBean> callback) {
        try {
            Slots.CheckSimpleStep checkSimpleStep = GSON.fromJson(params, Slots.CheckSimpleStep.class);
            OrionClient.getInstance().checkSimpleStep(checkSimpleStep, new JsonCallback<MyAlarmCheckBean>() {
                @Override
                public void onSucceed(MyAlarmCheckBean result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    callback.onFaild(errMsg, errCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFaild(e.getMessage(), -1);
        }
    }

    /**
     * The params string goes to the client unparsed, and the reply reaches the caller as a raw
     * string. There is no try block here, so exceptions thrown while building or sending propagate
     * to the caller instead of reaching onFaild.
     */
    public static void commondRequest(String params, String method, String methodType, final ICallback<String> callback) {
        Action action = new Action(method, methodType, 2);
        OrionClient.getInstance().requestParamsString(params, action, new JsonCallback<String>() {
            @Override
            public void onSucceed(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onFaild(errMsg, errCode);
            }
        });
    }

    /**
     * Exceptions thrown by the client call itself are turned into onFaild(message, -1);
     * asynchronous failures keep the client's own code.
     */
    public static void deleteAlarm(int id, final ICallback<MyAlarmDelBean> callback) {
        try {
            OrionClient.getInstance().deleteAlarm(id, new JsonCallback<MyAlarmDelBean>() {

                @Override
                public void onSucceed(MyAlarmDelBean result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    callback.onFaild(errMsg, errCode);
                }
            });
        } catch (Exception e) {
            callback.onFaild(e.getMessage(), -1);
        }

    }

    public static void getAlarmDetail(int id, final ICallback<MyAlarmDetailBean> callback) {

        try {
            OrionClient.getInstance().getAlarmDetail(id, new JsonCallback<MyAlarmDetailBean>() {
                @Override
                public void onSucceed(MyAlarmDetailBean result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    callback.onFaild(errMsg, errCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFaild(e.getMessage(), -1);
        }
    }

    /**
     * A VoidCallBack has no payload, so a successful request is reported as onSuccess(true).
     */
    public static void getConnectRequest(String path, Object body, final ICallback<Boolean> callback) {
        OrionClient.getInstance().getConnectRequest(path, body, new VoidCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onFaild(errMsg, errCode);
            }

            @Override
            public void onResponse() {
                callback.onSuccess(true);
            }
        });
    }

    /**
     * Fetches the whole speaker list, and DeviceInfoCallback picks the entry whose sn matches.
     * houseId is used only if the list call fails with the auth error and has to be re-authorized.
     */
    public static void getDeviceInfo(String houseId, String sn, final ICallback<SpeakerInfo> callback) {
        OrionClient.getInstance().getSpeakerList(new DeviceInfoCallback(sn, callback, houseId));
    }

    /**
     * houseId is not sent with the list request; DeviceListCallback keeps it only for
     * re-authorizing on AUTH_ERROR_CODE.
     */
    public static void getDeviceList(String houseId, final ICallback<List<SpeakerInfo>> callback) {
        OrionClient.getInstance().getSpeakerList(new DeviceListCallback(callback, houseId));
    }

    /**
     * Only deviceId is sent. DeviceStatusCallback turns the reply into an online flag and keeps
     * houseId and deviceId to retry after re-authorizing.
     */
    public static void getDeviceStatus(String houseId, String deviceId, final ICallback<Boolean> callback) {
        OrionClient.getInstance().getSpeakerStatus(deviceId, new DeviceStatusCallback(callback, houseId, deviceId));
    }

    /**
     * Resolves a serial number to a speaker device id in two steps. Example: if the list holds
     * speakers with sn "A" and "B" and sn is "B", the status of B's speakerDeviceId is fetched and
     * its online flag goes to the caller. If nothing matches, including an empty list, the result
     * is onSuccess(false), which looks the same as an offline speaker.
     */
    public static void getDeviceStatusForSn(final String houseId, final String sn, final ICallback<Boolean> callback) {
        getDeviceList(houseId, new ICallback<List<SpeakerInfo>>() {
            @Override
            public void onSuccess(List<SpeakerInfo> result) {
                for (SpeakerInfo speakerInfo : result) {
                    // TextUtils.equals treats two nulls as equal and does not throw when
                    // speakerInfo.sn is null.
                    if (TextUtils.equals(speakerInfo.sn, sn)) {
                        getDeviceStatus(houseId, speakerInfo.speakerDeviceId, callback);
                        return;
                    }
                }
                callback.onSuccess(false);
            }

            @Override
            public void onFaild(String errMsg, int errCode) {
                callback.onFaild(errMsg, errCode);
            }
        });
    }

    /**
     * Success carries no data, so it is reported as true; reAuthorize calls this with the token
     * from getOrion in the houseId position.
     */
    public static void getMideaAuthorize(String houseId, String clientType, String clientId, String veryCode, final ICallback<Boolean> callback) {
        OrionClient.getInstance().getMideaAuthorize(houseId, clientType, clientId, veryCode, new AuthorizeCallBack() {
            @Override
            public void onResponse() {
                callback.onSuccess(true);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtils.d("connect states error=" + errMsg + "message=" + errCode);
                callback.onFaild(errMsg, errCode);
            }
        });
    }

    /**
     * The request key is built from the timestamp and sent through the "BizWifi"/"getStatus"
     * action. The reply counts as connected if either wifi_status or wifiStatus equals "succeed",
     * so both field spellings are accepted. Any other value, or a missing field, gives
     * onSuccess(false) rather than a failure.
     */
    public static void getMiniNetStates(final int timestamp, final ICallback<Boolean> callback) {
        String request_key = getRequestKey2(timestamp);
        WifiRequestBean wifiRequestBean = new WifiRequestBean(request_key);
        Action action = new Action("BizWifi", "getStatus", 2);
        OrionClient.getInstance().requestParamsList(wifiRequestBean, action, new JsonCallback<String>() {
            @Override
            public void onSucceed(String result) {
                StatesBean.ConnectStatus connectStatuses = new Gson().fromJson(result, StatesBean.ConnectStatus.class);
                if ("succeed".equals(connectStatuses.getWifi_status()) || "succeed".equals(connectStatuses.getWifiStatus())) {
                    LogUtils.d("connect states success");
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtils.d("connect states error=" + errCode + "message=" + errMsg);
                callback.onFaild(errMsg, errCode);
            }
        });
    }

    /**
     * Posts the request key to "/Wifi/getStatus". Here the status sits one level down, in the data
     * object of StatesBean, and only the wifi_status spelling is checked.
     */
    public static void getNetStates(int timestamp, final ICallback<Boolean> callback) {
        String request_key = getRequestKey2(timestamp);
        RequestBean requestBean = new RequestBean(request_key);
        OrionClient.getInstance().getConnectRequest("/Wifi/getStatus", requestBean, new JsonCallback() {
            @Override
            public void onSucceed(Object result) {
                LogUtils.d("getNetStates() states = " + result.toString());
                StatesBean statesBean = new Gson().fromJson(result.toString(), StatesBean.class);
                if ("succeed".equals(statesBean.getData().getWifi_status())) {
                    LogUtils.d("connect states success");
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtils.d("connect states error=" + errCode + "message=" + errMsg);
                callback.onFaild(errMsg, errCode);
            }
        });

    }

    /**
     * Posts {"houseId": houseId} to the home backend's bind endpoint. The request runs on an IO
     * thread, and the result is delivered on the Android main thread. The response's data string
     * goes to onSuccess, and reAuthorize uses that string as the token. Errors thrown while
     * building the JSON or reported by the stream both reach onFaild with code -1.
     */
    public static void getOrion(String houseId, final ICallback<String> callback) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("houseId", houseId);
            RetrofitManager.getInstance().getApiService().post("/sl/home/union/orion/bind", json)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<MSHomeResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(MSHomeResponse msHomeResponse) {
                            handleResponse(msHomeResponse);
                        }

                        // Kept separate from onNext so that the handling of a response sits in one
                        // overridable method.
                        protected void handleResponse(MSHomeResponse msHomeResponse) {
                            callback.onSuccess(msHomeResponse.getData());
                        }

                        @Override
                        public void onError(Throwable e) {
                            callback.onFaild(e.getMessage(), -1);
                        }
                    });
        } catch (Exception e) {
            callback.onFaild(e.getMessage(), -1);
        }
    }

    public static void getQueryHistoryList(int timestamp, int size, long endTimes, String startTime, String speakerDeviceId, final ICallback<SpeakerHistory> callback) {
        OrionClient.getInstance().getQueryHistoryList(timestamp, size, endTimes, startTime, speakerDeviceId, new JsonCallback<SpeakerHistory>() {
            @Override
            public void onSucceed(SpeakerHistory result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onFaild(errMsg, errCode);
            }
        });
    }

    public static void getSkillDetail(String skillId, int timestamp, final ICallback<List<SkillDetailData>> callback) {
        OrionClient.getInstance().getSkillDetail(skillId, timestamp, new JsonCallback<List<SkillDetailData>>() {
            @Override
            public void onSucceed(List<SkillDetailData> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onFaild(errMsg, errCode);
            }
        });
    }

    /**
     * SkillListCallback forwards the list and re-authorizes for houseId when the client reports
     * AUTH_ERROR_CODE.
     */
    public static void getSkillsList(String houseId, final ICallback<List<SkillListBean>> callback) {
        OrionClient.getInstance().getSkillList(new SkillListCallback(callback, houseId));
    }

    public static void getSmartHomeSdkPost(String path, Object body, final ICallback<String> callback) {
        OrionClient.getInstance().getSmartHomeSdkPost(path, body, new ContentCallBack<String>() {
            @Override
            public void onSucceed(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onFaild(errMsg, errCode);
            }
        });
    }

    /**
     * Logout is fire-and-forget: its outcome is only logged and never reaches a caller.
     */
    public static void loginout() {
        OrionClient.getInstance().logout(Constant.getMobileId(), PublicMethod.getDeviceId(), new LogoutCallBack() {
            @Override
            public void onResponse() {
                LogUtils.d(TAG, "loginout success");
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                LogUtils.d(TAG, "loginout fail");
            }
        });
    }

    public static void loginQQ(Context context, String accountID, String accessToken, final ICallback<Boolean> callback) {

    }

    public static void mobileControlSpeakerUpdate(SpeakerInfo speakerInfo, final ICallback<Boolean> callback) {
        OrionClient.getInstance().mobileControlSpeakerUpdate(speakerInfo, new UploadSelectedSpeakerCallback() {
            @Override
            public void onResponse() {
                callback.onSuccess(true);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onFaild(errMsg, errCode);
            }
        });
    }

    /**
     * Uses the same Slots.AlarmSet bean as setAlarm, so the params JSON has the same shape for
     * both calls.
     */
    public static void modifyAlarm(String params, final ICallback<MyAlarmModifyBean> alarmModifyBeanCallback) {

        try {
            Slots.AlarmSet alarmSet = GSON.fromJson(params, Slots.AlarmSet.class);
            OrionClient.getInstance().modifyAlarm(alarmSet, new JsonCallback<MyAlarmModifyBean>() {
                @Override
                public void onSucceed(MyAlarmModifyBean result) {
                    alarmModifyBeanCallback.onSuccess(result);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    alarmModifyBeanCallback.onFaild(errMsg, errCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            alarmModifyBeanCallback.onFaild(e.getMessage(), -1);
        }

    }

    /**
     * Reports true only when the login state is exactly "AVAILABLE"; any other state gives false.
     * Every client failure is reported with the fixed code 1003, and the client's own code is
     * dropped.
     */
    public static void queryQQStatus(final ICallback<Boolean> callback) {
        OrionClient.getInstance().getXiaoWeiAccountStatus(new XiaoWeiJsonCallback<XiaoWeiAccountStatusBean>() {
            @Override
            public void onSucceed(XiaoWeiAccountStatusBean result) {
                if ("AVAILABLE".equals(result.getData().getQq_login_state())) {
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onFaild(errMsg, 1003);
            }
        });
    }

    /**
     * Two chained asynchronous steps: getOrion fetches a token for the house, then the authorize
     * call uses it. The caller receives only a boolean, because a failure at either step becomes
     * authorize(false) and its message and code are discarded. The retry callbacks therefore
     * report the original auth error instead.
     */
    public static void reAuthorize(final String houseId, final IAuthorizeCallback callback) {
        getOrion(houseId, new ICallback<String>() {
            @Override
            public void onSuccess(String orionToken) {
                getMideaAuthorize(orionToken, "3001", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", new ICallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        callback.authorize(result);
                    }

                    @Override
                    public void onFaild(String errMsg, int errCode) {
                        callback.authorize(false);
                    }
                });
            }

            @Override
            public void onFaild(String errMsg, int errCode) {
                callback.authorize(false);
            }
        });
    }

    // Looks up an OrionClient method by name and invokes it with params parsed for its first parameter
    public static <T> void requestOther(String params, String method, final ICallback<T> callback) {
        try {
            Class<OrionClient> clazz = OrionClient.class;
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method2 : methods) {
                if (method2.getName().equals(method)) {
                    Class<?>[] parameterTypes = method2.getParameterTypes();
                    Type[] genericParameterTypes = method2.getGenericParameterTypes();

                    if (parameterTypes.length == 0) {
                        method2.invoke(OrionClient.getInstance());
                    } else if (parameterTypes.length == 2) {
                        JsonCallback<T> jsonCallback = null;
                        // The second parameter must be JsonCallback itself or one of its
                        // supertypes; otherwise the call ends with onFaild("not support method",
                        // -1).
                        if (parameterTypes[1].isAssignableFrom(JsonCallback.class)) {
                            // Requires the parameter to be declared with a type argument. A raw
                            // JsonCallback parameter makes this cast throw ClassCastException,
                            // which the last catch reports as onFaild(message, -1).
                            final Class<?> cls = (Class<?>) ((ParameterizedType) genericParameterTypes[1]).getActualTypeArguments()[0];
                            jsonCallback = new JsonCallback<T>() {
                                @Override
                                public void onSucceed(T result) {
                                    callback.onSuccess(result);
                                }

                                @Override
                                public void onFailed(int errCode, String errMsg) {
                                    callback.onFaild(errMsg, errCode);
                                }
                            };
                        }

                        if (jsonCallback != null) {
                            // The first parameter type chooses how params is converted. A List is
                            // parsed with its full generic type, so element types survive. An int
                            // goes through Integer.valueOf, so "42" becomes 42 and "abc" throws,
                            // leading to onFaild(-1). A String is passed as is. Any other type is
                            // parsed by Gson into that class.
                            if (parameterTypes[0].isAssignableFrom(List.class)) {
                                List object = GSON.fromJson(params, genericParameterTypes[0]);
                                method2.invoke(OrionClient.getInstance(), object, jsonCallback);
                            } else if (parameterTypes[0] == int.class) {
                                method2.invoke(OrionClient.getInstance(), Integer.valueOf(params), jsonCallback);
                            } else if (parameterTypes[0] == String.class) {
                                method2.invoke(OrionClient.getInstance(), params, jsonCallback);
                            } else {
                                Object object = GSON.fromJson(params, parameterTypes[0]);
                                method2.invoke(OrionClient.getInstance(), object, jsonCallback);
                            }
                        } else {
                            callback.onFaild("not support method", -1);
                        }
                    }
                    // Returns after the first name match, so later overloads with the same name
                    // are never tried.
                    return;
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            callback.onFaild(e.getMessage(), -1);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            callback.onFaild(e.getMessage(), -1);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFaild(e.getMessage(), -1);
        }
    }

    public static void setAlarm(String params, final ICallback<MyAlarmSetBean> alarmSetBeanCallback) {
        try {
            Slots.AlarmSet alarmSet = GSON.fromJson(params, Slots.AlarmSet.class);
            OrionClient.getInstance().setAlarm(alarmSet, new JsonCallback<MyAlarmSetBean>() {
                @Override
                public void onSucceed(MyAlarmSetBean result) {
                    alarmSetBeanCallback.onSuccess(result);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    alarmSetBeanCallback.onFaild(errMsg, errCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            alarmSetBeanCallback.onFaild(e.getMessage(), -1);
        }

    }

    /**
     * The TypeToken keeps the element type Slots.SimpleScene at runtime. Without it Gson would
     * build generic map objects, and setSimpleScene would get a list of the wrong element type.
     */
    public static void setSimpleScene(String params, final ICallback<MyAlarmSimpleSceneSetBean> callback) {
        try {
            Type type = new TypeToken<List<Slots.SimpleScene>>() {
            }.getType();
            List<Slots.SimpleScene> scenes = GSON.fromJson(params, type);
            OrionClient.getInstance().setSimpleScene(scenes, new JsonCallback<MyAlarmSimpleSceneSetBean>() {
                @Override
                public void onSucceed(MyAlarmSimpleSceneSetBean result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    callback.onFaild(errMsg, errCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFaild(e.getMessage(), -1);
        }
    }

    /**
     * Sends the request key, the stored authorize code and the user id to "/Wifi/setInfo". The
     * user id becomes a string by concatenation with "". An empty success response is reported as
     * onSuccess(true).
     */
    public static void setWifiInfo(int timestamp, final ICallback<Boolean> callback) {
        String request_key = getRequestKey2(timestamp);
        WifiBean wifiBean = new WifiBean(request_key, Constant.getAuthorizeCode(), Constant.getUserID() + "");
        OrionClient.getInstance().getConnectRequest("/Wifi/setInfo", wifiBean, new VoidCallBack() {
            @Override
            public void onResponse() {
                callback.onSuccess(true);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtils.d("connect states error=" + errCode + "message=" + errMsg);
                callback.onFaild(errMsg, errCode);
            }
        });
    }

    public static void simpleSceneDetail(int timestamp, final ICallback<MyAlarmSimpleSceneDetailBean> callback) {
        try {
            OrionClient.getInstance().simpleSceneDetail(timestamp, new JsonCallback<MyAlarmSimpleSceneDetailBean>() {
                @Override
                public void onSucceed(MyAlarmSimpleSceneDetailBean result) {
                    callback.onSuccess(result);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    callback.onFaild(errMsg, errCode);
                }
            });
        } catch (Exception e) {
            callback.onFaild(e.getMessage(), -1);
        }
    }

    /**
     * Deleting a speaker has no payload, so success is reported as true.
     */
    public static void speakerDelete(String houseId, String deviceId, final ICallback<Boolean> callback) {
        OrionClient.getInstance().speakerDelete(houseId, deviceId, new DeviceDeleteCallBack() {
            @Override
            public void onResponse() {
                callback.onSuccess(true);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                callback.onFaild(errMsg, errCode);
            }
        });
    }

}
