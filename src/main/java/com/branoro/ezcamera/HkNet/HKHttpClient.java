/*
 * Wraps camera cloud operations as RxJava Observables, either by calling EZOpenSDK directly or by
 * posting form requests through one shared OkHttp client. Every method except getAllEZDeviceInfo2
 * returns a cold Observable built with Observable.create, so nothing runs until subscription and
 * each new subscription repeats the call. SDK-backed methods run on whatever thread subscribes,
 * while HTTP-backed methods enqueue the call and emit from OkHttp's callback thread. The merged
 * device list is kept in HKCameraManager, and getEZDeviceInfo and modifyCameraName read and update
 * that shared cache. Callers are expected to go through getInstance so they share one client.
 */
package com.branoro.ezcamera.HkNet;

import com.branoro.basecore.ai.b2b.core.base.MSmartEmptyDataException;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.ezcamera.model.bean.HKCameraManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceUpgradeStatus;
import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.EZStorageStatus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 海康摄像头 http请求client 用于使用http接口来实现海康摄像头的一些功能
 */
public class HKHttpClient {

    /**
     * Filled lazily by getInstance and then reused for the life of the process.
     */
    public static HKHttpClient instance;

    /**
     * 访问海康服务器 http client
     */
    public OkHttpClient httpClient;

    /** 设备视频接口 */
    public static final String videoUrl = System.getProperty("ezviz.testapi.url", "https://test.ys7.com:65") + "/api/lapp/device/video";
    /** 设备视频时间接口 */
    public static final String videoTimeUrl = System.getProperty("ezviz.testapi.url", "https://test.ys7.com:65") + "/api/lapp/device/video/time";
    /** 连接默认超时时间 */
    public static final long connectTimeout = 30000;
    /** 读取数据默认超时时间 */
    public static final long readTimeout = 60000;
    /** 写入数据默认超时时间 */
    public static final long writeTimeout = 60000;

    /**
     * The first null test skips locking once the object exists. The second test, inside the lock,
     * stops two threads that both saw null from each building a client.
     */
    public static HKHttpClient getInstance() {
        if (instance == null) {
            synchronized (HKHttpClient.class) {
                if (instance == null) {
                    instance = new HKHttpClient();
                }
            }
        }
        return instance;
    }

    public HKHttpClient() {
        // Each instance owns one client carrying the timeouts. 30000 ms is 30 seconds to connect,
        // and 60000 ms is 60 seconds each for reads and writes. A stalled request ends in
        // onFailure once a limit passes.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * 格式化视频存储设备
     *
     * @param deviceSerial - 设备序列号
     */
    public Observable<Boolean> formatStorage(String deviceSerial) {
        // Passes 0 as the second SDK argument and emits the SDK's boolean. A false result
        // therefore arrives as a normal value, not an error, and only a BaseException reaches
        // onError.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    boolean isSuccess = EZOpenSDK.getInstance().formatStorage(deviceSerial, 0);
                    e.onNext(isSuccess);
                    e.onComplete();
                } catch (BaseException ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * 获取全部摄像头信息
     */
    public Observable<List<EZDeviceInfo>> getAllEZDeviceInfo() {
        // Owned devices come first, then shared ones. A null from either call is skipped, so the
        // emitted list may be empty but is never null. Each SDK call asks for page 0 with size 20,
        // so only that first page of each kind is included. Any Exception goes to onError, and
        // unlike getAllEZDeviceInfo2 this version leaves the cache untouched.
        return Observable.create(new ObservableOnSubscribe<List<EZDeviceInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EZDeviceInfo>> e) {

                try {
                    List<EZDeviceInfo> resultList = new ArrayList<>();

                    // 账号下的设备
                    List<EZDeviceInfo> mDeviceList = EZOpenSDK.getInstance().getDeviceList(0, 20);
                    if (mDeviceList != null) {
                        resultList.addAll(mDeviceList);
                    }

                    // 别人分享过来的设备
                    List<EZDeviceInfo> mSharedDeviceList = EZOpenSDK.getInstance().getSharedDeviceList(0, 20);
                    if (mSharedDeviceList != null) {
                        resultList.addAll(mSharedDeviceList);
                    }

                    // 将查询到的摄像头传回
                    e.onNext(resultList);
                    e.onComplete();

                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * 获取全部摄像头信息 2
     */
    public List<EZDeviceInfo> getAllEZDeviceInfo2() throws Exception {
        // Blocking variant of the same merge that also stores the result in HKCameraManager, so
        // later getEZDeviceInfo calls can find devices there. It declares throws Exception, but
        // every exception is caught, logged and turned into a null return. Callers must therefore
        // test for null rather than rely on a catch block.
        try {
            List<EZDeviceInfo> resultList = new ArrayList<>();

            // 账号下的设备
            List<EZDeviceInfo> mDeviceList = EZOpenSDK.getInstance().getDeviceList(0, 20);
            if (mDeviceList != null) {
                resultList.addAll(mDeviceList);
            }

            // 别人分享过来的设备
            List<EZDeviceInfo> mSharedDeviceList = EZOpenSDK.getInstance().getSharedDeviceList(0, 20);
            if (mSharedDeviceList != null) {
                resultList.addAll(mSharedDeviceList);
            }

            // 将查询到的摄像头存入缓存
            HKCameraManager.getInstance().setEZDeviceInfoList(resultList);

            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("getAllEZDeviceInfo2 error " + e);
        }
        return null;
    }

    /**
     * 调用 海康服务器接口 获取当前摄像头信息
     */
    public Observable<String> getCameraDeviceInfo(final String deviceSerial, final String accessToken) {

        // Posts the caller's token and serial, then emits the raw response body without parsing
        // it. A status outside 2xx becomes a ServerHttpException carrying the status code and
        // message. Connect, timeout and other I/O failures arrive as the IOException itself.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {

                // 设置请求所需携带的参数
                FormBody formBody = new FormBody.Builder()
                        .add("accessToken", accessToken)
                        .add("deviceSerial", deviceSerial)
                        .build();

                // 构建 http 请求
                Request request = new Request.Builder()
                        .url(System.getProperty("ezviz.openapi.url", "https://open.ys7.com") + "/api/lapp/device/info")
                        .post(formBody)
                        .build();

                // 异步执行该请求
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException ex) {
                        e.onError(ex);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() reads the whole body into memory and consumes it, so the
                            // body cannot be read a second time.
                            String resultStr = response.body().string();
                            e.onNext(resultStr);
                            e.onComplete();
                        } else {
                            e.onError(new ServerHttpException(response.code(), response.message()));
                        }
                    }
                });

            }
        });
    }

    /**
     * 获取摄像机镜头遮屏状态
     */
    public Observable<String> getCameraShieldStatus(final String deviceSerial) {

        // Unlike getCameraDeviceInfo, the token comes from the SDK's current token. It is read at
        // subscription time, so a token the SDK replaces later is used on the next subscription.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {

                // 设置请求所需携带的参数
                FormBody formBody = new FormBody.Builder()
                        .add("accessToken", EZOpenSDK.getInstance().getEZAccessToken().getAccessToken())
                        .add("deviceSerial", deviceSerial)
                        .build();

                // 构建 http 请求
                Request request = new Request.Builder()
                        .url(System.getProperty("ezviz.openapi.url", "https://open.ys7.com") + "/api/lapp/device/scene/switch/status")
                        .post(formBody)
                        .build();

                // 异步执行该请求
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException ex) {
                        e.onError(ex);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String resultStr = response.body().string();

                            try {
                                // 校验返回数据格式，解析失败按错误处理
                                String data = new JSONObject(resultStr).optString("data");
                                int enable = new JSONObject(data).optInt("enable");

                                e.onNext(resultStr);
                                e.onComplete();
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                e.onError(new ServerHttpException(response.code(), response.message()));
                            }
                        } else {
                            e.onError(new ServerHttpException(response.code(), response.message()));
                        }
                    }
                });

            }
        });
    }

    /**
     * 查询设备升级状态
     *
     * @param deviceSerial - 设备序列号
     */
    public Observable<EZDeviceUpgradeStatus> getDeviceUpgradeStatus(String deviceSerial) {
        return Observable.create(new ObservableOnSubscribe<EZDeviceUpgradeStatus>() {

            @Override
            public void subscribe(ObservableEmitter<EZDeviceUpgradeStatus> e) {
                try {
                    // The SDK's object is emitted as is. If it were null, the RxJava 2 emitter
                    // would reject it and the subscriber would get a NullPointerException through
                    // onError instead.
                    EZDeviceUpgradeStatus mUpgradeStatus = EZOpenSDK.getInstance().getDeviceUpgradeStatus(deviceSerial);
                    e.onNext(mUpgradeStatus);
                    e.onComplete();
                } catch (BaseException ex) {
                    e.onError(ex);
                }

            }
        });
    }

    /**
     * 获取设备版本
     *
     * @param deviceSerial - 设备序列号
     */
    public Observable<EZDeviceVersion> getDeviceVersion(String deviceSerial) {
        return Observable.create(new ObservableOnSubscribe<EZDeviceVersion>() {

            @Override
            public void subscribe(ObservableEmitter<EZDeviceVersion> e) {
                try {
                    // Same pattern as the upgrade-status query. Only BaseException is caught; any
                    // other exception propagates out of subscribe.
                    EZDeviceVersion mDeviceVersion = EZOpenSDK.getInstance().getDeviceVersion(deviceSerial);
                    e.onNext(mDeviceVersion);
                    e.onComplete();
                } catch (BaseException ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * 获取摄像头信息
     *
     * @param deviceSerial - 设备序列号
     */
    public Observable<EZDeviceInfo> getEZDeviceInfo(final String deviceSerial) {
        return Observable.create(new ObservableOnSubscribe<EZDeviceInfo>() {
            @Override
            public void subscribe(ObservableEmitter<EZDeviceInfo> e) throws Exception {
                // A non-null, non-empty cached list is searched first. A null or empty cache goes
                // straight to the network branch. For example, if the cache holds devices A and B
                // and C is requested, the lookup misses and the list is fetched again once. C is
                // then emitted if present, otherwise an MSmartEmptyDataException is sent.
                if (HKCameraManager.getInstance().getEZDeviceInfoList() != null &&
                        HKCameraManager.getInstance().getEZDeviceInfoList().size() > 0) {
                    // 从缓存中查找摄像头
                    EZDeviceInfo ezDeviceInfo = HKCameraManager.getInstance().getEZDeviceInfoById(deviceSerial);
                    if (ezDeviceInfo != null) {
                        LogUtils.d("从缓存中查找到摄像头信息");
                        // 查找到缓存
                        e.onNext(ezDeviceInfo);
                    } else {
                        // 未查找到缓存，重新查询一次该信息，如果查询到了缓存一份，已备后用，如果未查到返回未查到错误
                        try {
                            // getAllEZDeviceInfo2 has already stored the list, and the next line
                            // stores it again. Because that method swallows its own errors, a
                            // failed fetch shows up here as a null list handed to
                            // setEZDeviceInfoList, not as an exception.
                            List<EZDeviceInfo> list = HKHttpClient.getInstance().getAllEZDeviceInfo2();
                            HKCameraManager.getInstance().setEZDeviceInfoList(list);
                            EZDeviceInfo ezDeviceInfoById = HKCameraManager.getInstance().getEZDeviceInfoById(deviceSerial);
                            if (ezDeviceInfoById != null) {
                                // 已查询到缓存
                                e.onNext(ezDeviceInfoById);
                            } else {
                                // 未查到对应的摄像头
                                e.onError(new MSmartEmptyDataException("没有获取到摄像头信息，请确认摄像头是否删除"));
                            }
                        } catch (Exception exception) {
                            e.onError(exception);
                        }
                    }

                } else {
                    // 没有缓存，从网络获取摄像头列表
                    try {
                        // Same fetch-store-lookup sequence as the cache-miss branch, taken when
                        // there is nothing cached to search.
                        List<EZDeviceInfo> list = HKHttpClient.getInstance().getAllEZDeviceInfo2();
                        HKCameraManager.getInstance().setEZDeviceInfoList(list);
                        EZDeviceInfo ezDeviceInfoById = HKCameraManager.getInstance().getEZDeviceInfoById(deviceSerial);
                        if (ezDeviceInfoById != null) {
                            // 已查询到缓存
                            e.onNext(ezDeviceInfoById);
                        } else {
                            // 未查到对应的摄像头
                            e.onError(new MSmartEmptyDataException("没有获取到摄像头信息，请确认摄像头是否删除"));
                        }
                    } catch (Exception exception) {
                        e.onError(exception);
                    }
                }
            }
        });


    }

    /**
     * 取设备的存储信息
     *
     * @param deviceSerial - 设备序列号
     */
    public Observable<EZStorageStatus> getStorageStatus(String deviceSerial) {
        return Observable.create(new ObservableOnSubscribe<EZStorageStatus>() {

            @Override
            public void subscribe(ObservableEmitter<EZStorageStatus> e) {
                try {
                    // Only the first entry of the SDK's list is emitted. A null or empty list ends
                    // in a plain Throwable with the message "no storage". Subscribers can tell
                    // that case apart from an SDK BaseException by its type.
                    List<EZStorageStatus> mStorageStatusList = EZOpenSDK.getInstance().getStorageStatus(deviceSerial);
                    if (mStorageStatusList != null && mStorageStatusList.size() > 0) {
                        EZStorageStatus mStorageStatus = mStorageStatusList.get(0);
                        e.onNext(mStorageStatus);
                        e.onComplete();
                    } else {
                        e.onError(new Throwable("no storage"));
                    }

                } catch (BaseException ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * 修改摄像头设备名称
     *
     * @param deviceSerial - 设备序列号
     * @param newName      - 新的设备名称
     */
    public Observable<Boolean> modifyCameraName(String deviceSerial, String newName) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    // The cache is updated after the SDK call whatever isSuccess is, so the cached
                    // name changes even when the SDK reports false. The code sets the name on the
                    // object the cache returns, so later cache hits in getEZDeviceInfo see the new
                    // name. A device absent from the cache is changed only remotely.
                    boolean isSuccess = EZOpenSDK.getInstance().setDeviceName(deviceSerial, newName);
                    // 新名称同步到缓存
                    EZDeviceInfo ezDeviceInfo = HKCameraManager.getInstance().getEZDeviceInfoById(deviceSerial);
                    if (ezDeviceInfo != null) {
                        ezDeviceInfo.setDeviceName(newName);
                    }
                    e.onNext(isSuccess);
                    e.onComplete();
                } catch (BaseException ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * 摄像头画面翻转
     *
     * @param deviceSerial - 设备序列号
     * @param channelNo    - 通道号
     */
    public Observable<Boolean> rotateCamera(String deviceSerial, int channelNo) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    // The SDK call's result is not used, so true is emitted whenever the call
                    // returns without throwing. All exceptions are caught and logged before being
                    // forwarded.
                    EZOpenSDK.getInstance().controlVideoFlip(deviceSerial, channelNo, EZConstants.EZPTZDisplayCommand.EZPTZDisplayCommandFlip);
                    e.onNext(true);
                    e.onComplete();
                } catch (Exception ex) {
                    LogUtils.e("摄像头翻转失败" + ex.getMessage());
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * 调整摄像机镜头遮屏状态
     */
    public Observable<Boolean> setCameraShieldStatus(final String deviceSerial, final String enable) {

        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {

                // 设置请求所需携带的参数
                FormBody formBody = new FormBody.Builder()
                        .add("accessToken", EZOpenSDK.getInstance().getEZAccessToken().getAccessToken())
                        .add("deviceSerial", deviceSerial)
                        .add("enable", enable)
                        .build();

                // 构建 http 请求
                Request request = new Request.Builder()
                        .url(System.getProperty("ezviz.openapi.url", "https://open.ys7.com") + "/api/lapp/device/scene/switch/set")
                        .post(formBody)
                        .build();

                // 异步执行该请求
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException ex) {
                        e.onError(ex);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The response body is never read, so any 2xx status is emitted as true.
                        if (response.isSuccessful()) {
                            e.onNext(true);
                            e.onComplete();

                        } else {
                            e.onError(new ServerHttpException(response.code(), response.message()));
                        }
                    }
                });

            }
        });
    }

    /**
     * 设置设备加密状态
     *
     * @param deviceSerial - 设备序列号
     * @param validateCode - 设备验证码
     * @param enable       - 是否开启加密
     */
    public Observable<Boolean> setDeviceEncryptStatus(String deviceSerial, String validateCode, boolean enable) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    // Serial, validation code and flag go to the SDK unchanged, and its boolean is
                    // emitted. A false result is a value, not an error.
                    boolean isSuccess = EZOpenSDK.getInstance().setDeviceEncryptStatus(deviceSerial, validateCode, enable);
                    e.onNext(isSuccess);
                    e.onComplete();
                } catch (BaseException ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * 升级设备
     *
     * @param deviceSerial - 设备序列号
     */
    public Observable<Boolean> upgradeDevice(String deviceSerial) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                try {
                    // Success means only that the SDK call returned without a BaseException. The
                    // device's later state can be polled with getDeviceUpgradeStatus.
                    EZOpenSDK.getInstance().upgradeDevice(deviceSerial);
                    e.onNext(true);
                    e.onComplete();
                } catch (BaseException ex) {
                    e.onError(ex);
                }

            }
        });
    }

}
