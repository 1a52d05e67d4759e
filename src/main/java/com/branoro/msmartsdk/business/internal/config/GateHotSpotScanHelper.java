/*
 * Starts and stops a gateway search on the local network. startScanGateWayDevice stores the
 * callback and posts a start message to a main-thread handler. When that message runs,
 * ScanMessageHandler builds a FindGatewayLanDeviceTask with a 10-second timeout, gives it the
 * stored callback, runs it on AsyncTask's thread pool and calls onStart. stopScanGateWayDevice
 * cancels the task most recently created.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.business.internal.config.task.FindGatewayLanDeviceTask;
import com.branoro.msmartsdk.openapi.common.MGwHotSpotScanCallback;

/**
 * @desc: 网关设备热点扫描辅助类
 */
public class GateHotSpotScanHelper {

    // 扫描超时
    public static final int SCAN_TIMEOUT_MS = 10 * 1000;

    public static GateHotSpotScanHelper instance;

    public MGwHotSpotScanCallback<String> callback;

    public FindGatewayLanDeviceTask scanTask;

    public static GateHotSpotScanHelper getInstance() {
        synchronized (GateHotSpotScanHelper.class) {
            if (instance == null)
                instance = new GateHotSpotScanHelper();
            return instance;
        }
    }

    public static final int MSG_START_SCAN = 1010101;

    public final Handler handler = new Handler(Looper.getMainLooper(), new ScanMessageHandler());

    /**
     * 开始扫描网关设备
     */
    public synchronized boolean startScanGateWayDevice(Context context, MGwHotSpotScanCallback<String> callback) {
        // Clearing the task means a stop issued before the posted message is handled finds nothing
        // to cancel.
        this.scanTask = null;
        // 发送启动热点搜索消息
        this.handler.sendEmptyMessage(MSG_START_SCAN);
        // This assignment runs after posting, but the handler reads the field only when the
        // message is processed on the main looper.
        this.callback = callback;
        return true;
    }

    /**
     * 停止扫描网关设备
     */
    public synchronized boolean stopScanGateWayDevice() {
        if (scanTask != null) {
            scanTask.cancel();
        }
        return true;
    }

    public class ScanMessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Messages with any other code are ignored, yet still reported as handled because the
            // method returns true.
            if (msg.what == MSG_START_SCAN) {
                // 构建网关查找任务
                scanTask = new FindGatewayLanDeviceTask(GateHotSpotScanHelper.SCAN_TIMEOUT_MS);
                // 设置回调
                scanTask.setCallback(callback);
                // 开始执行
                AsyncTask.THREAD_POOL_EXECUTOR.execute(scanTask);
                // 通知开始搜索
                callback.onStart();
            }
            return true;
        }
    }
}
