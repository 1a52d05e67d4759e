/*
 * Provisions a gateway onto Wi-Fi and then binds it to a house. ElianManager broadcasts the
 * password while a Handler-driven loop polls for the gateway every 2000 ms. When a password was
 * given, each poll asks the cloud by ElianManager's random code; with an empty password it runs a
 * LAN UDP scan instead. The first discovery fills mDevice, sets mDeviceFound and posts
 * MSG_ACTIVE_DEVICE, which stops provisioning and calls B2BServerManager.bindDeviceB2B. A 180000
 * ms timeout message and stop() both end the loop through MSG_STOP_CONFIG, and results go to
 * ConfigListener.
 */
package com.branoro.msmartsdk.h5;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mediatek.elian.ElianManager;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.libui.smart.lib.ui.weex.model.ConfigListener;
import com.branoro.msmartsdk.access.B2BServerManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关配网逻辑的封装流程类
 */

public class ElianConfig {
    private ConfigListener mListener;
    private MSmartDeviceManager mdeviceManager;
    /**
     * Message codes handled by mHandler; MSG_STOP_CONFIG is 5, so it never clashes with the other
     * three.
     */
    private final int MSG_FIND_DEVICE = 1;
    private final int MSG_ACTIVE_DEVICE = 2;
    private final int MSG_TIME_OUT = 3;
    private final int MSG_STOP_CONFIG = 5;
    /**
     * 3 * 60 * 1000 = 180000 ms, the delay of the single MSG_TIME_OUT posted by start().
     */
    private final int CONFIG_TIMEOUT_MS = 3 * 60 * 1000;
    private ElianManager mElianManager = null;
    private Device mDevice;
    private String mHouseName;
    private long startTime;
    /**
     * Set by start() and cleared by stop(); a queued MSG_FIND_DEVICE is dropped while this is
     * false, which ends the polling loop.
     */
    private boolean mConfiguring = false;
    /**
     * Guards every discovery path so only the first found gateway builds mDevice and posts
     * MSG_ACTIVE_DEVICE once.
     */
    private boolean mDeviceFound = false;
    private boolean mbindPending = false;
    /**
     * Chooses the discovery path in MSG_FIND_DEVICE: true means a LAN scan, false means the cloud
     * lookup.
     */
    private boolean mPasswordEmpty;
    private MSmartDeviceManager.DeviceScanListener deviceScanListener;
    /**
     * Kept so MSG_STOP_CONFIG and the scan callbacks can cancel the running LAN scan.
     */
    private FindLanDeviceTask findLanDeviceTask;
    private String houseId;

    public ElianConfig(Context context, String password, String houseName,String houseId, ConfigListener listener) {
        mElianManager = new ElianManager(context);
        mElianManager.setPassword(password);
        // Decided once here, so every poll of this instance uses the same discovery path.
        mPasswordEmpty = TextUtils.isEmpty(password);
        mListener = listener;
        mHouseName = houseName;
        this.houseId = houseId;
        // The device manager is looked up by the "device_manager" key and cast, so the SDK must be
        // initialised before construction.
        mdeviceManager = (MSmartDeviceManager)MSmartSDK.getInstance().getSDKManager("device_manager");
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so every
     * message below runs there, one at a time.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIND_DEVICE: {
                    LogUtils.d("MSG_FIND_DEVICE");
                    // A poll arriving after stop() neither polls nor schedules another poll.
                    if (!mConfiguring) {
                        return;
                    }
                    // While a bind is pending, the poll is skipped and no follow-up is scheduled.
                    if (mbindPending) {
                        break;
                    }
                    // Each branch reschedules MSG_FIND_DEVICE itself when nothing is found, which
                    // keeps the loop going.
                    if (mPasswordEmpty) {
                        findLanDevice();
                    }else {
                        requestMideaCloud();
                    }
                    break;
                }
                case MSG_ACTIVE_DEVICE: {
                    LogUtils.d("MSG_ACTIVE_DEVICE");
                    // Stopping first ends the password broadcast and queues removal of the pending
                    // timeout and polls, so no TIME_OUT reaches the listener while the bind is in
                    // flight.
                    stop();
                    execBindGateWay(mHouseName, houseId);
                    break;
                }
                case MSG_TIME_OUT: {
                    LogUtils.d("MSG_TIME_OUT");
                    // stop() runs before onError so the broadcast and any queued polls are torn
                    // down when the listener hears of the timeout.
                    stop();
                    //配网超时
                    mListener.onError(new MSmartErrorMessage(-1, "TIME_OUT", null));
                    break;
                }
                case MSG_STOP_CONFIG: {
                    LogUtils.d("MSG_STOP_CONFIG");
                    // 1.停止传输密码
                    mElianManager.stopElian();
                    // 2.去除后续操作
                    mHandler.removeCallbacksAndMessages(null);
                    if (findLanDeviceTask != null) {//如果当前有线程执行则stop
                        findLanDeviceTask.cancel();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Reports step 1, starts the password broadcast, then schedules the timeout at 180000 ms and
     * the first poll at 2000 ms before reporting step 2.
     */
    public void start() {
        mListener.onStep(1);
        mConfiguring = true;
        mElianManager.initWifiInfo();
        mElianManager.startElian();
        startTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, CONFIG_TIMEOUT_MS);
        mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE, 2000);
        mListener.onStep(2);
        // The flags are reset after scheduling; the messages that read them are at least 2000 ms
        // away.
        mDeviceFound = false;
        mbindPending = false;
    }

    /**
     * Clearing the flag at once makes any poll still queued a no-op; the actual teardown runs
     * later as MSG_STOP_CONFIG on the handler.
     */
    public void stop() {
        mConfiguring = false;
        mHandler.sendEmptyMessage(MSG_STOP_CONFIG);
    }

    /**
     * houseName is only logged. An empty houseId reports an error and skips the bind; otherwise
     * mDevice's fields, fixed arguments and GatewayVM's message ID go to bindDeviceB2B, and
     * success reports mDevice with houseId.
     */
    private void execBindGateWay(String houseName,String houseId) {
        LogUtils.d("bindGateWay, houseName:" + houseName +" houseID:"+houseId);
        if(TextUtils.isEmpty(houseId)){
            MSmartErrorMessage errorMessage = new MSmartErrorMessage();
            errorMessage.setErrorMessage("HouseId is Empty");
            mListener.onError(errorMessage);
            return;
        }
        B2BServerManager.bindDeviceB2B(0, mDevice.getDeviceID(), mDevice.getDeviceSN(), mDevice.getDeviceName(), mDevice.getDeviceType(), mDevice.getDeviceModelNum(), false,
                1000, mDevice.getVerificationCode(), "", houseId, GatewayVM.getInstance().getMsgID(),new MSmartDataCallback<String>() {
                    @Override
                    public void onComplete(String content) {
                        mListener.onSuccess(mDevice, houseId);
                    }

                    @Override
                    public void onError(MSmartErrorMessage errMsg) {
                        LogUtils.d("bindGateWay errMsg:" + errMsg.toString());
                        mListener.onError(errMsg);
                    }
                });
    }

    /**
     * Sends ElianManager's random code to the server; the request runs on the io scheduler and the
     * callbacks run on the main thread.
     */
    private void requestMideaCloud() {
        // 获取设备的ID
        JSONObject object = new JSONObject();
        try {
            object.put("randomCode", mElianManager.getRandomString());
            RetrofitManager.getInstance().getApiService().post("/sl/home/device/get/gateway/code/by/randcode",object).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MSHomeResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(MSHomeResponse response) {
                    try {
                        JSONObject responseObj = new JSONObject(response.getData());
                        responseObj.optString("syncData");
                        String modelNum = responseObj.optString("modelNum");
                        String devCode = responseObj.optString("devCode");
                        String verificationCode = responseObj.optString("verificationCode");
                        String sn = responseObj.optString("sn");
                        LogUtils.d("devCode:" + devCode + ", sn:" + sn);
                        // An empty sn means the gateway has not registered yet, so another poll is
                        // scheduled for 2000 ms later.
                        if (TextUtils.isEmpty(sn)) {
                            mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE, 2000);
                        } else {
                            if (mDeviceFound) return;
                            mDeviceFound = true;
                            // Posting before mDevice is filled works when the handler's looper is
                            // the main thread: the message cannot run until this callback returns
                            // with mDevice set.
                            mHandler.sendEmptyMessage(MSG_ACTIVE_DEVICE);
                            mDevice = new Device();
                            mDevice.setDeviceID(devCode);
                            // substring(24, 28) takes the four characters at indexes 24 to 27, so
                            // the SN must be at least 28 characters long; a shorter one throws
                            // into the catch below.
                            mDevice.setDeviceName("智能网关" + sn.substring(24,28));
                            mDevice.setDeviceSN(sn);
                            mDevice.setDeviceType("0x16");
                            mDevice.setDeviceModelNum(modelNum);
                            mDevice.setVerificationCode(verificationCode);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request is retried with another poll 2000 ms later.
                    mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE, 2000);
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (JSONException e) {
            // Only JSONObject.put can throw here; in that case no request is sent and no poll is
            // scheduled.
            e.printStackTrace();
        }
    }

    /**
     * 根据局域网扫描结果生成设备信息
     */

    private void initBroadcastDevice(Bundle bundle) {
        // Copies the scan bundle's fields into a fresh Device, with "deviceSubType" used as the
        // model number; no device ID is taken from the bundle.
        mDevice = new Device();
        mDevice.setDeviceName(bundle.getString("deviceName"));
        mDevice.setDeviceSSID(bundle.getString("deviceSSID"));
        mDevice.setDeviceSN(bundle.getString("SN"));
        mDevice.setDeviceType(bundle.getString("deviceType"));
        mDevice.setDeviceModelNum(bundle.getString("deviceSubType"));
        LogUtils.i("initBroadcastDevice finish: " + mDevice.toString());
    }


    /**
     * 利用局域网UDP方式查询设备信息
     */
    private void findLanDevice() {
        LogUtils.d("局域网通过UDP查找设备信息");
        // The filter keeps only devices of type 0x16 (22), and the scan is given a 90 * 1000 =
        // 90000 ms limit.
        findLanDeviceTask = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
            @Override
            public boolean accept(DeviceScanResult item) {
                return item.getDeviceType()==0x16;
            }
        }, 90 * 1000);

        findLanDeviceTask.setCallback(new MSmartDataCallback<DeviceScanResult>() {
            @Override
            public void onComplete(DeviceScanResult result) {
                LogUtils.d("查找到设备: " + result.toString());
                // A result missing its SN or ID cancels this scan and schedules a new poll in 2000
                // ms, which starts a fresh scan.
                if (TextUtils.isEmpty(result.getDeviceSN()) || TextUtils.isEmpty(result.getDeviceID())) {
                    if (findLanDeviceTask != null) {
                        findLanDeviceTask.cancel();
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE, 2000);
                    return;
                }
                if (mDeviceFound) return;
                mDeviceFound = true;
                mDevice = new Device();
                mDevice.setDeviceID(result.getDeviceID());
                String sn = result.getDeviceSN();
                mDevice.setDeviceSN(sn);
                SDKContext sdkContext = SDKContext.getInstance();
                Context context = sdkContext.getContext();
                // Only the device name depends on the locale: a language ending in "zh" gets the
                // Chinese prefix, any other gets "Gateway ".
                String language = context.getResources().getConfiguration().locale.getLanguage();
                String name;
                if (language.endsWith(Locale.CHINESE.getLanguage())) {
                    name = "智能网关";
                } else {
                    name = "Gateway ";
                }
                // As in the cloud path, characters 24 to 27 of the SN form the name suffix, so the
                // SN needs at least 28 characters.
                mDevice.setDeviceName(name + sn.substring(24, 28));
                mDevice.setDeviceType("0x16");
                // The model number is read from the SN itself: substring(9, 16) takes the seven
                // characters at indexes 9 to 15.
                mDevice.setDeviceModelNum(sn.substring(9, 16));
                mHandler.sendEmptyMessage(MSG_ACTIVE_DEVICE);
            }

            @Override
            public void onError(MSmartErrorMessage errMsg) {
                // A scan error cancels the task without scheduling another poll, so discovery then
                // waits for the timeout.
                LogUtils.e("find device error : " + errMsg.getErrorMessage());
                if (findLanDeviceTask != null) {
                    findLanDeviceTask.cancel();
                }
            }
        });
        // Each call runs the task on a new single-thread executor, so the LAN scan stays off the
        // handler thread.
        Executors.newSingleThreadExecutor().execute(findLanDeviceTask);
    }

    /**
     * 注册设备扫描监听
     */
    private void registerScanDeviceListener() {
        LogUtils.i("----registerScanDeviceListener ");
        // The listener matches gateways by the string "16" in the bundle's "deviceType" and
        // ignores all updates once a device has been found.
        deviceScanListener = new MSmartDeviceManager.DeviceScanListener() {
            // 该函数是主要接收局域网中响应的设备信息的回调，更新UI在此函数中处理
            @Override
            public void onScanDeviceListUpdate(List<Bundle> deviceList) {
                // 处理局域网设备信息更新事件
                // 服务中局域网上报过来的信息全部都在此处返回
                if (mDeviceFound)
                    return;
                LogUtils.i("----scan deviceType, deviceList = " + deviceList.size());
                for (Bundle bundle : deviceList) {
                    LogUtils.i("----scan deviceType = " + bundle.getString("deviceType"));
                    //查找网关设备，类型16
                    if (bundle.getString("deviceType").equals("16")) {
                        LogUtils.i("find 16 device in wifi success");
                        // Checked again inside the loop so a list holding two gateways still
                        // triggers only one bind.
                        if (!mDeviceFound) {
                            initBroadcastDevice(bundle);
                            mDeviceFound = true;
                            mHandler.sendEmptyMessage(MSG_ACTIVE_DEVICE);
                        }
                    }
                }
            }

        };
        // The listener stays registered until unRegisterScanDeviceListener removes it.
        mdeviceManager.registerDeviceScanListener(deviceScanListener);
    }

    /**
     * Does nothing if no listener was ever created.
     */
    private void unRegisterScanDeviceListener() {
        if (deviceScanListener != null) {
            LogUtils.i("unRegisterScanDeviceListener");
            mdeviceManager.removeDeviceScanListener(deviceScanListener);
        }
    }
}
