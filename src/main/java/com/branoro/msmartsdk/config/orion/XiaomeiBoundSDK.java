/*
 * Wraps the Orion client and the BoundApi request layer in one shared facade for speaker binding,
 * alarms, skills, history and device control. init hands the context and client credentials to
 * OrionClient, and most other methods forward to a BoundApi call. Many of them turn the typed
 * result bean into a JSON string with Gson before passing it to the caller's ICallback, and pass
 * failures through unchanged. Network configuration goes through a ConfigHelper that is created
 * lazily and kept in shared state with the Context that init stores. smartConfig needs init to
 * have run first, and stopConfig or release end a running configuration.
 */
package com.branoro.msmartsdk.config.orion;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.config.orion.api.BoundApi;
import com.branoro.msmartsdk.config.orion.callback.IAuthorizeCallback;
import com.branoro.msmartsdk.config.orion.callback.ICallback;
import com.branoro.msmartsdk.config.orion.callback.IConfigStepCallback;
import com.branoro.msmartsdk.config.orion.enmu.HostType;
import com.branoro.msmartsdk.config.orion.enmu.SoundConfigType;
import com.branoro.msmartsdk.config.orion.helper.ConfigHelper;
import com.branoro.msmartsdk.config.orion.util.ConfigUtil;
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
import com.sdk.orion.callback.MobileRegisterCallBack;
import com.sdk.orion.orion.OrionClient;
import com.sdk.orion.utils.Urls;

import java.util.List;

public class XiaomeiBoundSDK {

    public static final String TAG = "XiaomeiBoundSDK";
    /**
     * Created eagerly and returned by getInstance, so every caller going through it shares the
     * same context, configHelper and host.
     */
    public static final XiaomeiBoundSDK instance = new XiaomeiBoundSDK();
    /**
     * Set by init and cleared by release; both smartConfig overloads refuse to start while it is
     * null.
     */
    public Context context;
    /**
     * Built on the first smartConfig call and reused after that with its house id switched;
     * release stops it and drops it.
     */
    public ConfigHelper configHelper;

    /**
     * Starts at the same value useTestHost assigns, so the field matches the test branch until
     * switchHost picks production.
     */
    public String host = "http://passporttest.ainirobot.com:8888";
    public static final String S_CLIENT_ID = "YOUR_UCENTER_CLIENT_ID";
    public static final String S_CLIENT_SECRET = "YOUR_UCENTER_CLIENT_SECRET";
    public static final String S_MINI_NAME = "小美mini";
    public static final int S_DEVICETYPE = 8;
    public static final int S_XIAOMEI_SUNTYPE = 1010;

    public static XiaomeiBoundSDK getInstance() {
        return instance;
    }

    /**
     * OrionClient is initialised with the context before its configuration is started, and
     * registration is sent only after that. The mobileRegister outcome is only logged, so the
     * caller of init gets no signal if registration fails.
     */
    public void init(Context context) {
        this.context = context;
        //调用初始化方法
        OrionClient.getInstance().init(context);
        //启动Orion配置
        SdkConfigBean s = new SdkConfigBean();
        s.setOvsClientId("YOUR_OVS_CLIENT_ID");
        s.setOvsClientSecret("YOUR_OVS_CLIENT_SECRET");
        s.setUClientId(S_CLIENT_ID);
        s.setUClientSecret(S_CLIENT_SECRET);
        OrionClient.getInstance().startConfig(s);
        OrionClient.getInstance().mobileRegister(new MobileRegisterCallBack() {
            @Override
            public void onFailed(int i, String s) {
                LogUtils.d(TAG, "mobileRegister failed");
            }

            @Override
            public void onResponse() {
                LogUtils.d(TAG, "mobileRegister success");
            }
        });
    }

    /**
     * Any running configuration is stopped before the helper reference is dropped. The context is
     * cleared as well, so smartConfig reports the init error until init is called again.
     */
    public void release() {
        if (configHelper != null) {
            configHelper.stopConfig();
        }
        configHelper = null;
        this.context = null;
    }

    /**
     * Only HostType.PROD selects production; every other value, including null, falls to the test
     * host because the comparison is by reference.
     */
    public void switchHost(HostType type) {
        if (type == HostType.PROD) {
            useProductionHost();
        } else {
            useTestHost();
        }
    }

    /**
     * The host string and the Urls base-URL index change together, 0 here and 1 for production;
     * keeping the pair in step keeps getHost consistent with the Orion requests.
     */
    private void useTestHost() {
        host = "http://passporttest.ainirobot.com:8888";
        Urls.changeBaseUrl(0);
    }

    private void useProductionHost() {
        host = "https://passport.ainirobot.com:8888";
        Urls.changeBaseUrl(1);
    }

    public String getHost() {
        return host;
    }

    /**
     * 执行设置情景步骤是否完成回调
     */
    public void checkSimpleStep(final String houseId, final ICallback<String> callback) {
        // Adapts the typed MyAlarmCheckBean result into a JSON string for the caller; onFaild
        // passes the message and code through untouched. A new Gson is built on each success.
        BoundApi.checkSimpleStep(houseId, new ICallback<MyAlarmCheckBean>() {
            @Override
            public void onSuccess(MyAlarmCheckBean object) {
                callback.onSuccess(new Gson().toJson(object));
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                callback.onFaild(errorMsg, code);
            }
        });
    }

    /**
     * The caller's string callback goes straight to BoundApi, so whatever string it produces
     * reaches the caller without Gson conversion here.
     */
    public void commondRequest(String appid, String method, String params, final ICallback<String> callback) {
        BoundApi.commondRequest(appid, method, params, callback);
    }

    /**
     * 删除闹钟回调
     *
     * @param scheduleId 闹钟id
     */
    public void deleteAlarm(int scheduleId, final ICallback<String> callback) {
        // Same adaptation as checkSimpleStep: the MyAlarmDelBean result is serialised to JSON and
        // errors are forwarded with their code.
        BoundApi.deleteAlarm(scheduleId, new ICallback<MyAlarmDelBean>() {
            @Override
            public void onSuccess(MyAlarmDelBean object) {
                callback.onSuccess(new Gson().toJson(object));
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                callback.onFaild(errorMsg, code);
            }
        });
    }

    /**
     * 获取闹钟详情
     *
     * @param scheduleId 闹钟id
     */
    public void getAlarmDetail(int scheduleId, final ICallback<String> callback) {
        BoundApi.getAlarmDetail(scheduleId, new ICallback<MyAlarmDetailBean>() {
            @Override
            public void onSuccess(MyAlarmDetailBean object) {
                callback.onSuccess(new Gson().toJson(object));
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                callback.onFaild(errorMsg, code);
            }
        });
    }

    /**
     * 获取授权
     */
    public void getAuthorize(String userId, final IAuthorizeCallback authorizeCallback) {
        // Same BoundApi.reAuthorize call as loginOrion, but here the caller receives the authorize
        // result instead of it only being logged.
        BoundApi.reAuthorize(userId, authorizeCallback);
    }


    /**
     * 获取设备信息
     */
    public void getDeviceInfo(String houseId, String deviceSn, final ICallback<String> callback) {
        // A null or empty serial returns immediately without invoking the callback, so a caller
        // waiting on it gets no reply at all.
        if (TextUtils.isEmpty(deviceSn)) {
            return;
        }
        // The serial is normalised by ConfigUtil.getReallySn before the request; a null result
        // also ends the call without any callback.
        String reallySn = ConfigUtil.getReallySn(deviceSn);
        if (reallySn != null) {
            BoundApi.getDeviceInfo(houseId, reallySn, new ICallback<SpeakerInfo>() {
                @Override
                public void onSuccess(SpeakerInfo object) {
                    Gson gson = new Gson();
                    callback.onSuccess(gson.toJson(object));
                }

                @Override
                public void onFaild(String errorMsg, int code) {
                    callback.onFaild(errorMsg, code);
                }
            });
        }
    }

    /**
     * 小美云设备在线状态
     */
    public void getDeviceOnlineStatus(String houseId, String deviceSn, final ICallback<Boolean> callback) {
        if (TextUtils.isEmpty(deviceSn)) {
            return;
        }
        // Unlike getDeviceStatus, the serial goes to BoundApi as given, without getReallySn
        // normalisation, and the Boolean result is not converted.
        BoundApi.getDeviceStatus(houseId, deviceSn, callback);
    }

    /**
     * 查询设备状态
     */
    public void getDeviceStatus(String houseId, String deviceSn, final ICallback<Boolean> callback) {
        if (TextUtils.isEmpty(deviceSn)) {
            return;
        }
        // Same two silent exits as getDeviceInfo: an empty serial or a null normalised serial ends
        // the call with no callback.
        String reallySn = ConfigUtil.getReallySn(deviceSn);
        if (reallySn != null) {
            BoundApi.getDeviceStatusForSn(houseId, reallySn, callback);
        }
    }

    /**
     * 查询历史记录
     */
    public void getQueryHistoryList(int index, int sign, long deviceId, String startDate, String endDate, final ICallback<String> callback) {
        // All paging and date arguments are forwarded in order unchanged; only the SpeakerHistory
        // result is turned into JSON.
        BoundApi.getQueryHistoryList(index, sign, deviceId, startDate, endDate, new ICallback<SpeakerHistory>() {
            @Override
            public void onSuccess(SpeakerHistory object) {
                callback.onSuccess(new Gson().toJson(object));
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                callback.onFaild(errorMsg, code);
            }
        });
    }

    /**
     * 获取技能列表
     */
    public void getSkillsList(String deviceType, final ICallback<String> callback) {
        // The list result is serialised as a whole, so the caller receives a JSON array string.
        BoundApi.getSkillsList(deviceType, new ICallback<List<SkillListBean>>() {
            @Override
            public void onSuccess(List<SkillListBean> object) {
                callback.onSuccess(new Gson().toJson(object));
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                callback.onFaild(errorMsg, code);
            }
        });
    }

    /**
     * The authorize outcome is only written to the log; callers that need it should use
     * getAuthorize.
     */
    public void loginOrion(String userId) {
        BoundApi.reAuthorize(userId, new IAuthorizeCallback() {
            @Override
            public void authorize(boolean isSuccess) {
                LogUtils.d(TAG, "authorize = " + isSuccess);
            }
        });
    }

    public void loginQQ(Context context, final String userId, final String QQMusicCode, final ICallback<Boolean> callback) {
        BoundApi.loginQQ(context, userId, QQMusicCode, callback);
    }

    public void loginout() {
        BoundApi.loginout();
    }

    public void mobileControlSpeakerUpdate(final SpeakerInfo speakerInfo, final ICallback<Boolean> callback) {
        BoundApi.mobileControlSpeakerUpdate(speakerInfo, callback);
    }

    /**
     * params is already a string and goes to BoundApi as is; the MyAlarmModifyBean result comes
     * back as JSON.
     */
    public void modifyAlarm(String params, final ICallback<String> callback) {
        BoundApi.modifyAlarm(params, new ICallback<MyAlarmModifyBean>() {
            @Override
            public void onSuccess(MyAlarmModifyBean object) {
                callback.onSuccess(new Gson().toJson(object));
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                callback.onFaild(errorMsg, code);
            }
        });
    }

    public void queryQQStatus(final ICallback<Boolean> callback) {
        BoundApi.queryQQStatus(callback);
    }

    /**
     * Follows the same pattern as modifyAlarm, with a MyAlarmSetBean result serialised to JSON.
     */
    public void setAlarm(String params, final ICallback<String> callback) {
        BoundApi.setAlarm(params, new ICallback<MyAlarmSetBean>() {
            @Override
            public void onSuccess(MyAlarmSetBean object) {
                callback.onSuccess(new Gson().toJson(object));
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                callback.onFaild(errorMsg, code);
            }
        });
    }

    /**
     * Follows the same pattern, serialising the MyAlarmSimpleSceneSetBean result.
     */
    public void setSimpleScene(final String params, final ICallback<String> callback) {
        BoundApi.setSimpleScene(params, new ICallback<MyAlarmSimpleSceneSetBean>() {
            @Override
            public void onSuccess(MyAlarmSimpleSceneSetBean object) {
                callback.onSuccess(new Gson().toJson(object));
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                callback.onFaild(errorMsg, code);
            }
        });
    }

    public void simpleSceneDetail(final int scheduleId, final ICallback<String> callback) {
        BoundApi.simpleSceneDetail(scheduleId, new ICallback<MyAlarmSimpleSceneDetailBean>() {
            @Override
            public void onSuccess(MyAlarmSimpleSceneDetailBean object) {
                callback.onSuccess(new Gson().toJson(object));
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                callback.onFaild(errorMsg, code);
            }
        });
    }

    /**
     * 对设备进行配网
     */
    public void smartConfig(String houseId, String ssid, String bssid, String password, SoundConfigType type, IConfigStepCallback callback) {
        // Checks run in order, missing context first and then empty houseId; each reports code -1
        // through onFaild and starts nothing.
        if (context == null) {
            callback.onFaild("please init before config", -1);
            return;
        }

        if (TextUtils.isEmpty(houseId)) {
            callback.onFaild("HouseId is Empty!", -1);
            return;
        }

        // One helper is kept across calls. A later call for another house reuses it through
        // switchHouseId instead of constructing a new one, so all configuration runs share one
        // ConfigHelper.
        if (configHelper == null) {
            configHelper = new ConfigHelper(context, houseId);
        } else {
            configHelper.switchHouseId(houseId);
        }
        configHelper.startConfig(ssid, bssid, password, type, callback);
    }

    /**
     * Same guards and helper reuse as the other overload; the only difference is that timeStamp is
     * passed on to startConfig.
     */
    public void smartConfig(String houseId, String ssid, String bssid, String password, String timeStamp, SoundConfigType type, IConfigStepCallback callback) {
        if (context == null) {
            callback.onFaild("please init before config", -1);
            return;
        }

        if (TextUtils.isEmpty(houseId)) {
            callback.onFaild("HouseId is Empty!", -1);
            return;
        }

        if (configHelper == null) {
            configHelper = new ConfigHelper(context, houseId);
        } else {
            configHelper.switchHouseId(houseId);
        }
        configHelper.startConfig(ssid, bssid, password, timeStamp, type, callback);
    }

    public void speakerDelete(String deviceId, String deviceSn, final ICallback<Boolean> callback) {
        BoundApi.speakerDelete(deviceId, deviceSn, callback);
    }

    /**
     * Unlike release, both the helper and the context are kept, so a following smartConfig reuses
     * the same helper without a new init.
     */
    public void stopConfig() {
        if (configHelper != null) {
            configHelper.stopConfig();
        }
    }

    /**
     * These static helpers read no instance state; each posts param to a fixed SmartHome path
     * through getSmartHomeSdkPost and forwards the string result unchanged.
     */
    public static void equipRename(Object param, final ICallback<String> object) {
        BoundApi.getSmartHomeSdkPost("/SmartHome/shEquipRename", param, object);
    }

    public static void getRenameList(Object param, final ICallback<String> object) {
        BoundApi.getSmartHomeSdkPost("/SmartHome/shGetRenameList", param, object);
    }

    public static void getUserAllEquipList(Object param, final ICallback<String> object) {
        BoundApi.getSmartHomeSdkPost("/SmartHome/shGetUserAllEquipList", param, object);
    }

    public static void syncUserSinglePlatformDevices(Object param, final ICallback<String> object) {
        BoundApi.getSmartHomeSdkPost("/SmartHome/syncUserSinglePlatformDevices", param, object);
    }

    /**
     * Parses the JSON into SpeakerInfo with Gson and delegates to the object overload. A malformed
     * string makes fromJson throw JsonSyntaxException on the calling thread before any request is
     * sent.
     */
    public void mobileControlSpeakerUpdate(String strjson, final ICallback<Boolean> callback) {
        Gson gson = new Gson();
        SpeakerInfo speakerInfo = gson.fromJson(strjson, SpeakerInfo.class);
        mobileControlSpeakerUpdate(speakerInfo, callback);
    }

    /**
     * 修改设备信息
     *
     * @param houseId  家庭id
     * @param deviceSn 设备sn
     * @param callback 回调 true 为成功、false 为失败
     */
    public void mobileControlSpeakerUpdate(String houseId, final String deviceSn, final ICallback<Boolean> callback) {
        // This is a round trip. It fetches the device info as JSON through getDeviceInfo, then
        // feeds that same string to the string overload, which parses it back into SpeakerInfo and
        // sends the update. The result always arrives through onSuccess: true when the update call
        // succeeds, whatever Boolean it carries, and false when either step fails. If
        // getDeviceInfo exits early on the serial, no callback happens.
        getDeviceInfo(houseId, deviceSn, new ICallback<String>() {
            @Override
            public void onSuccess(String object) {
                LogUtils.d(TAG, "mobileControlSpeakerUpdate() getDeviceInfo onSuccess jsonString =  " + object);
                mobileControlSpeakerUpdate(object, new ICallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean object) {
                        LogUtils.d(TAG, "mobileControlSpeakerUpdate() onSuccess isSuccess =  " + object);
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onFaild(String errorMsg, int code) {
                        LogUtils.d(TAG, "mobileControlSpeakerUpdate() onFaild errorMsg =  " + errorMsg);
                        callback.onSuccess(false);
                    }
                });
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                LogUtils.d(TAG, "mobileControlSpeakerUpdate() getDeviceInfo onFaild errorMsg =  " + errorMsg);
                callback.onSuccess(false);
            }
        });

    }

    /**
     * Static, like the SmartHome helpers. The SkillDetailData list is serialised to a JSON array
     * string, and errors keep their message and code.
     */
    public static void getSkillDetail(String id, int suntype, final ICallback<String> callback) {
        BoundApi.getSkillDetail(id, suntype, new ICallback<List<SkillDetailData>>() {

            @Override
            public void onSuccess(List<SkillDetailData> object) {
                callback.onSuccess(new Gson().toJson(object));
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                callback.onFaild(errorMsg, code);
            }
        });
    }

    public void authorizeUserControl(String deviceId, final ICallback<String> callback) {

    }

    public void authorizeUserCancle(String deviceId, final ICallback<Boolean> callback) {

    }

    public void checkAuthorize(String deviceId, final ICallback<Boolean> callback) {

    }

}
