/*
 * Moves an already-bound gateway onto a new Wi-Fi network. start() begins the ElianManager
 * password broadcast and a LAN scan. mHandler then polls a gateway status endpoint every 2000 ms,
 * sending the house name given to the constructor as devCode. Any response reports onSuccess(null,
 * null) and posts the stop message, while request errors schedule another poll. A 180000 ms
 * MSG_TIME_OUT stops the broadcast and reports a TIME_OUT error.
 */
package com.branoro.msmartsdk.h5;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mediatek.elian.ElianManager;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.libui.smart.lib.ui.weex.model.ConfigListener;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关更换Wi-Fi的配网流程类
 */

public class ElianConfigChange {
    private ConfigListener mListener;
    private MSmartDeviceManager mdeviceManager;
    private final int MSG_FIND_DEVICE = 1;
    private final int MSG_ACTIVE_DEVICE = 2;
    private final int MSG_TIME_OUT = 3;
    private final int MSG_STOP_CONFIG = 5;
    /**
     * 3 * 60 * 1000 = 180000 ms before MSG_TIME_OUT fires.
     */
    private final int CONFIG_TIMEOUT_MS = 3 * 60 * 1000;
    private ElianManager mElianManager = null;
    private Device mDevice;
    private String mHouseName;
    private long startTime;
    private boolean mConfiguring = false;
    /**
     * When set, a queued poll skips the status query and schedules nothing more.
     */
    private boolean mDeviceFound = false;
    private MSmartDeviceManager.DeviceScanListener deviceScanListener;
    private static final String TAG = "ElianConfigChange";

    public ElianConfigChange(Context context, String password, String houseName, ConfigListener listener) {
        mElianManager = new ElianManager(context);
        mElianManager.setPassword(password);
        mListener = listener;
        mHouseName = houseName;
        // The SDK must be initialised before construction, since the device manager is fetched and
        // cast here.
        mdeviceManager = (MSmartDeviceManager)MSmartSDK.getInstance().getSDKManager("device_manager");
    }

    /**
     * Bound to the looper of the constructing thread; only poll, timeout and stop messages are
     * handled here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FIND_DEVICE: {
                    LogUtils.d(TAG, "MSG_FIND_DEVICE");
                    // After stop() a queued poll is dropped, which ends the retry loop.
                    if (!mConfiguring) {
                        return;
                    }
                    if (mDeviceFound) {
                        break;
                    }
                    // Each query reschedules MSG_FIND_DEVICE itself on failure, which keeps the
                    // loop going.
                    queryGatewayStatus(mHouseName);
                    break;
                }
                case MSG_TIME_OUT: {
                    LogUtils.d(TAG, "MSG_TIME_OUT");
                    // Stopping before onError makes sure the broadcast and pending polls are gone
                    // when the listener hears of the timeout.
                    stop();
                    //配网超时
                    mListener.onError(new MSmartErrorMessage(-1, "TIME_OUT", null));
                    break;
                }
                case MSG_STOP_CONFIG: {
                    LogUtils.d(TAG, "MSG_STOP_CONFIG");
                    // 1.停止传输密码
                    mElianManager.stopElian();
                    // 2.去除后续操作
                    mHandler.removeCallbacksAndMessages(null);
                    break;
                }
            }
        }
    };

    /**
     * Schedules the 180000 ms timeout and the first poll at 2000 ms, then starts the LAN scan
     * between the step 1 and step 2 reports.
     */
    public void start() {
        mListener.onStep(1);
        mConfiguring = true;
        mElianManager.initWifiInfo();
        mElianManager.startElian();
        startTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, CONFIG_TIMEOUT_MS);
        mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE, 2000);
        mdeviceManager.startScanLanDevice();
        mListener.onStep(2);
        mDeviceFound = false;
    }

    public void stop() {
        mConfiguring = false;
        mHandler.sendEmptyMessage(MSG_STOP_CONFIG);
    }

    public void changeGatewayWifi() {
    }

    /**
     * The status request runs on the io scheduler and its callbacks on the main thread.
     */
    private void queryGatewayStatus(String devCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("devCode", devCode);
            RetrofitManager.getInstance().getApiService().post("/sl/home/device/gateway/get/status",object).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MSHomeResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(MSHomeResponse response) {
                    // Any response counts as success, whatever its data.
                    mListener.onSuccess(null, null);
                    mHandler.sendEmptyMessage(MSG_STOP_CONFIG);
                    LogUtils.d(TAG, "changeGateWayWifi isSuccess:");
                }

                @Override
                public void onError(Throwable e) {
                    LogUtils.d(TAG, "changeGateWayWifi errMsg:" + e.getMessage());
                    // A failed status request is retried 2000 ms later by posting another poll.
                    mHandler.sendEmptyMessageDelayed(MSG_FIND_DEVICE, 2000);
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (JSONException e) {
            // Only put can throw, so in that case no request is sent and the polling loop ends.
            e.printStackTrace();
        }
    }
}
