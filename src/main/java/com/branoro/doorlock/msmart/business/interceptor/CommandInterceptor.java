/*
 * Base class for the handlers that process incoming device packets, plus a static registry that
 * matches outgoing requests to their replies. A sender calls postCallbackDelay to store a callback
 * under a device id and message id, and to schedule a TimeoutTask on one background handler
 * thread. When a reply arrives, a subclass calls getAndRemoveCallback, which cancels that timeout
 * and hands back the callback. If no reply arrives in time, the TimeoutTask claims the callback
 * itself and reports error 1002. The maps and the handler are static, so every subclass instance
 * shares them. sendData looks up the device and sends the bytes either as they are or AES-ECB
 * encoded, depending on its securityStatus.
 */
package com.branoro.doorlock.msmart.business.interceptor;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.clj.fastble.utils.HexUtil;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.business.callback.BaseCallback;
import com.branoro.doorlock.msmart.business.protocol.Command;
import com.branoro.doorlock.msmart.business.transport.TransportService;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.listener.DataReportListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据包拦截器，用于处理返回来的数据包
 */
public abstract class CommandInterceptor {

    /**
     * Milliseconds used by the three-argument postCallbackDelay: 10 * 1000 = 10000 ms, which is
     * ten seconds.
     */
    public static final int DEFAULT_TIMEOUT = 10*1000;
    public static HandlerThread mHandlerThread;
    public static Handler mHandler;
    /**
     * 可保存发送数据后等待返回的回调控制器
     */
    public static Map<String, SparseArray<BaseCallback>> callbackMap;

    /**
     * Pending TimeoutTasks for each device, keyed by message id in the same way as callbackMap, so
     * a reply can cancel exactly its own timeout.
     */
    public static Map<String, SparseArray<Runnable>> timeoutRunnable;

    static {
        // Timeout tasks run on this one thread, so a timeout's onError is called here and not on
        // the thread that sent the request.
        mHandlerThread = new HandlerThread("CommandInterceptor-Handler");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        callbackMap = new HashMap<>();
        timeoutRunnable = new HashMap<>();
    }

    /**
     * A callback already stored for the same device and msgId is replaced without being notified.
     */
    public static void putCallback(String deviceId, int msgId, BaseCallback baseCallback){
        SparseArray<BaseCallback> callbackSparseArray = callbackMap.get(deviceId);
        if (callbackSparseArray == null) {
            callbackSparseArray = new SparseArray<>();
            callbackMap.put(deviceId, callbackSparseArray);
        }

        callbackSparseArray.put(msgId, baseCallback);
    }

    public static void putTimeoutRunnable(String deviceId, int msgId, Runnable runnable){
        SparseArray<Runnable> timeoutSparseArray = timeoutRunnable.get(deviceId);
        if(timeoutSparseArray == null) {
            timeoutSparseArray = new SparseArray<>();
            timeoutRunnable.put(deviceId, timeoutSparseArray);
        }

        timeoutSparseArray.put(msgId, runnable);
    }

    /**
     * Cancels the pending timeout before it takes the callback. It returns null when the device
     * has no map or holds nothing under msgId.
     */
    public static BaseCallback getAndRemoveCallback(String deviceId, int msgId) {
        SparseArray<Runnable> timeoutSparseArray = timeoutRunnable.get(deviceId);
        if(timeoutSparseArray != null){
            Runnable runnable = timeoutSparseArray.get(msgId);
            if(runnable != null){
                // If the runnable has already run or is not queued, removeCallbacks has no effect,
                // so this call also does nothing when the TimeoutTask itself calls this method.
                mHandler.removeCallbacks(runnable);
            }
        }

        SparseArray<BaseCallback> callbackSparseArray = callbackMap.get(deviceId);
        if (callbackSparseArray != null) {
            BaseCallback baseCallback = callbackSparseArray.get(msgId);
            if(baseCallback != null) {
                // Because the entry is deleted, a second reply, or a reply that arrives after a
                // timeout, finds nothing and gets null.
                callbackSparseArray.delete(msgId);
            }

            return baseCallback;
        }

        return null;
    }

    /**
     * The callback is stored before the task is posted, so the task can always find it when it
     * fires. The timeout is given in milliseconds.
     */
    public static void postCallbackDelay(String deviceId, int msgId, BaseCallback baseCallback, int timeout){
        putCallback(deviceId, msgId, baseCallback);
        TimeoutTask timeoutTask = new TimeoutTask(deviceId, msgId);
        putTimeoutRunnable(deviceId, msgId, timeoutTask);
        mHandler.postDelayed(timeoutTask, timeout);
    }

    public static void postCallbackDelay(String deviceId, int msgId, BaseCallback baseCallback){
        postCallbackDelay(deviceId, msgId, baseCallback, DEFAULT_TIMEOUT);
    }

    /**
     * Only one of the reply and the timeout gets the callback, because whichever calls
     * getAndRemoveCallback first removes it and the other sees null.
     */
    public static class TimeoutTask implements Runnable {

        public String deviceId;
        public int msgId;

        public TimeoutTask(String deviceId, int msgId){
            this.deviceId = deviceId;
            this.msgId = msgId;
        }

        @Override
        public void run() {
            BaseCallback baseCallback = getAndRemoveCallback(deviceId, msgId);
            if(baseCallback != null) {
                // For example, if the reply for msgId 7 arrives within 10000 ms, the callback has
                // already been removed and nothing happens here; otherwise this fires with code
                // 1002.
                baseCallback.onError(new DoorLockException(1002));
            }
        }
    }

    /**
     * Only the queued tasks are cancelled; the callbacks stay in callbackMap, so they get no
     * timeout error from these tasks.
     */
    public static void removeDeviceAllTimeoutCallback(String deviceId){
        if(timeoutRunnable != null){
            SparseArray<Runnable> timeoutSparseArray = timeoutRunnable.get(deviceId);
            if(timeoutSparseArray != null){
                for(int i =0; i < timeoutSparseArray.size(); i++){
                    // keyAt(i) gives the i-th message id, and get() looks up its runnable.
                    Runnable runnable = timeoutSparseArray.get(timeoutSparseArray.keyAt(i));
                    mHandler.removeCallbacks(runnable);
                }
            }
        }

    }

    /**
     * 拦截方法
     * @param deviceId 设备唯一标识，如蓝牙设备的mac地址
     * @param command 解析后的数据包
     * @param dataReportListener 数据上报监听器
     * @return 是否已处理该数据包
     */
    public abstract boolean intercept(String deviceId, Command command, DataReportListener dataReportListener);

    /**
     * 发送数据
     * @param deviceId 设备唯一标识，如蓝牙设备的mac地址
     * @param data 所有需要发送的数据
     * @param packageSendCallback 发送回调
     */
    public void sendData(final String deviceId, byte[] data, TransportService.PackageSendCallback packageSendCallback) {
        // The log shows the plain bytes, before any encoding.
        BleLog.i("--->sendData :" + HexUtil.formatHexString(data));
        DoorLockDevice doorLockDevice = DoorLockManager.getInstance().getDoorLockDevice(deviceId);
        if (doorLockDevice == null) {
            BleLog.e("发送数据失败，设备："+deviceId+" 不存在");
            // The device is unknown, so nothing is sent and error 1003 is reported right away on
            // the calling thread.
            packageSendCallback.onError(1003);
        } else {
            // The transport is addressed by the device's mac, not by the deviceId passed in.
            if (doorLockDevice.securityStatus == 0) {
                /**明文通信*/
                TransportService.getInstance().sendData(doorLockDevice.getMac(), data, packageSendCallback);
            } else if (doorLockDevice.securityStatus == 1) {
                /**密文通信*/
                byte[] encryptData = com.branoro.doorlock.msmart.business.security.SecurityManager.getInstance()
                        .encodeAesECB(doorLockDevice.getMac(), data);
                // The encoded bytes are sent instead of data.
                TransportService.getInstance().sendData(doorLockDevice.getMac(), encryptData, packageSendCallback);
            } else {
                /**未协商成功，不发送，直接回调错误*/
                BleLog.i("--->传输失败,因为没有协商成功");
                // Any securityStatus other than 0 or 1 ends up here.
                packageSendCallback.onError(1002);
            }

        }
    }

}
