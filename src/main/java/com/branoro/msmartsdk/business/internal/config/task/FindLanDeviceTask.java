/*
 * Scans the local network for a device that a DeviceFilter accepts and reports it through an
 * MSmartDataCallback, or reports an error if none arrives before the timeout. run sets mRunning,
 * starts the device scan, queues the delayed message 1 and registers broadcastListener. Each reply
 * that passes the filter has its serial recorded in deviceSNs and is passed to notifyComplete. The
 * listener, handleMessage and both notify methods share mRunning, which is cleared by the first
 * terminal callback or by cancel.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.os.Message;

import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FindLanDeviceTask extends RunnableTask {

    public static final int ERROR_CODE_TIMEOUT = -1;
    public final DeviceFilter filter;
    /**
     * When true, the first accepted device also removes the timeout message and the listener;
     * notifyComplete clears mRunning in either case, so later devices are ignored once a result
     * has been delivered.
     */
    public final boolean stopOnFirstResult;
    public final int timeout;
    public volatile MSmartDataCallback<DeviceScanResult> callback;
    public static interface DeviceFilter {
        public boolean accept(DeviceScanResult scanResultDevice);
    }

    public volatile boolean mRunning;

    /**
     * Copy-on-write list of accepted serials; only its size is read, at timeout, to decide whether
     * to fail, and duplicates are kept.
     */
    public volatile  List<String> deviceSNs;

    public FindLanDeviceTask(DeviceFilter filter, int timeout) {
        // Defaults to stopping at the first result.
        this(filter,timeout,true);
    }

    public FindLanDeviceTask(DeviceFilter filter, int timeout, boolean stopOnFirstResult) {
        this.filter = filter;
        this.timeout = timeout;
        this.stopOnFirstResult= stopOnFirstResult;
        this.deviceSNs = new CopyOnWriteArrayList<String>();
    }

    public DeviceBroadcastManager.DeviceBroadcastListener broadcastListener = new DeviceBroadcastManager.DeviceBroadcastListener() {
        @Override
        public void onScanStart() {
            LogUtils.i("FindLanDeviceTask", "局域网扫描设备，开始.....");
        }

        @Override
        public void onScanComplete() {
            LogUtils.i("FindLanDeviceTask", "局域网扫描设备，结束.....");
        }

        @Override
        public void onReceiveDevice(DeviceScanResult scanResultDevice) {
            LogUtils.i("FindLanDeviceTask", "局域网扫描设备，接收到设备 scanResultDevice : " + scanResultDevice);
            if (mRunning) {
                // A null filter accepts every device.
                boolean accept = filter == null || filter.accept(scanResultDevice);
                if (accept) {
                    deviceSNs.add(scanResultDevice.getDeviceSN());
                    if (stopOnFirstResult) {
                        mMainHandler.removeMessages(1);
                        DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(broadcastListener);
                    }
                    notifyComplete(scanResultDevice);
                }
            }
        }
    };

    @Override
    public boolean cancel() {
        DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(broadcastListener);
        mRunning = false;
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The timeout is ignored once a result or cancel has cleared mRunning; if at least one
        // serial was recorded, no failure is reported.
        if (msg.what == 1 && mRunning) {
            DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(broadcastListener);
            LogUtils.i("FindLanDeviceTask", "局域网扫描设备超时.....mSNList size : " + deviceSNs.size());
            if (deviceSNs.size() == 0) {
                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                errorMessage.setErrorCode(4878);
                errorMessage.setErrorMessage("Scan Device timeout!");
                LogUtils.i("FindLanDeviceTask", "局域网扫描设备超时.....返回失败");
                notifyFailed(errorMessage);
            }
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    public void notifyComplete(final DeviceScanResult deviceScanResult) {
        final MSmartDataCallback<DeviceScanResult> callback = this.callback;
        // Needs both a callback and an active scan; with no callback set, mRunning stays true and
        // scanning continues.
        if (null != callback && mRunning) {
            mRunning = false;
            if (isMainThread()) {
                callback.onComplete(deviceScanResult);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(deviceScanResult);
                    }
                });
            }
        }

    }

    public void notifyFailed(MSmartErrorMessage error) {
        final MSmartDataCallback<DeviceScanResult> callback = this.callback;
        if (null != callback && mRunning) {
            mRunning = false;
            if (isMainThread()) {
                callback.onError(error);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }
        }

    }


    @Override
    public void run() {
        // mRunning is set before the listener is registered, so replies that arrive right after
        // registration pass the guard in onReceiveDevice.
        mRunning = true;
        DeviceBroadcastManager.getInstance().startScanDevice();
        mMainHandler.sendEmptyMessageDelayed(1, timeout);
        DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(broadcastListener);
    }

    public void setCallback(MSmartDataCallback<DeviceScanResult> callback) {
        this.callback = callback;
    }
}
