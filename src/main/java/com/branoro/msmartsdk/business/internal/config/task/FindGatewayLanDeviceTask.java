/*
 * Finds gateway devices on the local network over UDP, streams each new one to an
 * MGwHotSpotScanCallback, and finishes when the timeout expires. run sets mRunning, starts the
 * gateway scan, queues the delayed message 1 and registers broadcastListener. onScanStart
 * broadcasts a GetIP request; each valid reply is parsed, deduplicated by address in gateways,
 * then passed to onNext. At the timeout, handleMessage reports onComplete if any gateway was seen
 * and an error otherwise; cancel stops the scan early. notifyComplete and notifyFailed share
 * mRunning, so at most one terminal callback fires.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.os.Message;

import com.branoro.msmartsdk.access.local.GateWayBroadcastManager;
import com.branoro.msmartsdk.access.local.UDPDatagramManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MGwHotSpotScanCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindGatewayLanDeviceTask extends RunnableTask {
    public static final String TAG = FindGatewayLanDeviceTask.class.getSimpleName();

    /**
     * JSON request sent as the UDP payload; it is ASCII, so its char length, used as the packet
     * length, equals its byte length.
     */
    public static final String GET_IP_REQUEST = "{\"cmd\":\"GetIP\",\"direction\":\"request\"}";

    public volatile MGwHotSpotScanCallback<String> callback;

    public volatile boolean mRunning;
    public final int timeout;
    /**
     * Guards the check-then-put on gateways so two replies with the same address cannot both reach
     * onNext.
     */
    public Object mLock = new Object();

    /**
     * Keyed by gateway address; each value is the raw arg JSON string that was passed to onNext.
     */
    public volatile Map<String, String> gateways = new HashMap<>();

    public FindGatewayLanDeviceTask(int timeout) {
        this.timeout = timeout;
    }


    public GateWayBroadcastManager.DeviceBroadcastListener broadcastListener = new GateWayBroadcastManager.DeviceBroadcastListener() {
        @Override
        public void onScanStart() {
            LogUtils.i(TAG, "局域网扫描设备，开始.....");
            try {
                DatagramPacket packet = new DatagramPacket(GET_IP_REQUEST.getBytes(), GET_IP_REQUEST.length(), InetAddress.getByName(System.getProperty("msmartsdk.gateway.broadcast", "255.255.255.255")), 55770);
                UDPDatagramManager.getInstance().sendDatagram(packet, 55770, false);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScanComplete() {
            LogUtils.i(TAG, "局域网扫描设备，结束.....");
        }

        @Override
        public void onReceiveDevice(String scanResultDevice) {
            LogUtils.i(TAG, "局域网扫描设备，接收到设备 scanResultDevice : " + scanResultDevice);
            try {
                JSONObject jsonObject = new JSONObject(scanResultDevice);
                // optInt returns 0 when resultCode is absent, so a reply without it is handled as
                // successful.
                int code = jsonObject.optInt("resultCode");
                if (code != 0) {
                    return;
                }
                // arg
                String strArg = jsonObject.optString("arg");
                // arg holds a nested JSON object as a string; if it is missing, optString gives an
                // empty string, whose parse throws JSONException, which is caught below.
                JSONObject jsonArg = new JSONObject(strArg);
                String address = jsonArg.optString("address");
                synchronized (mLock) {
                    // A reply with an empty address, or with an address already seen, is dropped,
                    // so each gateway reaches onNext once per scan.
                    if (address != null && address.length() > 0 && !gateways.containsKey(address)) {
                        gateways.put(address, strArg);
                        callback.onNext(strArg);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };




    @Override
    public boolean cancel() {
        // Stops the scan, removes the listener and clears mRunning, so the pending timeout message
        // and both notify methods then do nothing.
        GateWayBroadcastManager.getInstance().stopScanDevice();
        GateWayBroadcastManager.getInstance().removeDeviceBroadcastListener(broadcastListener);
        mRunning = false;
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // On timeout, a non-empty gateway map means success through onComplete; an empty map fails
        // with 4878.
        if (msg.what == 1 && mRunning) {
            GateWayBroadcastManager.getInstance().removeDeviceBroadcastListener(broadcastListener);
            LogUtils.i(TAG, "局域网扫描设备超时.....mGateWayList size : " + gateways.size());
            if (gateways.size() == 0) {
                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                errorMessage.setErrorCode(4878);
                errorMessage.setErrorMessage("Scan Device timeout!");
                LogUtils.i(TAG, "局域网扫描设备超时.....返回失败");
                notifyFailed(errorMessage);
            } else {
                notifyComplete();
            }
            // Cleared after reporting, so a rerun of the same task starts with no known addresses.
            gateways.clear();
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    public void notifyComplete() {
        final MGwHotSpotScanCallback<String> callback = this.callback;
        // mRunning also works as a once-only latch: the first terminal notify clears it, and any
        // later call returns without notifying.
        if (null != callback && mRunning) {
            mRunning = false;
            if (isMainThread()) {
                callback.onComplete();
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        }

    }

    public void notifyFailed(MSmartErrorMessage error) {
        final MGwHotSpotScanCallback<String> callback = this.callback;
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
        mRunning = true;
        GateWayBroadcastManager.getInstance().startScanGwDevice();
        // The timeout is queued before the listener is registered; a timeout of zero is delivered
        // as soon as the handler processes it.
        mMainHandler.sendEmptyMessageDelayed(1, timeout);
        GateWayBroadcastManager.getInstance().registerDeviceBroadcastListener(broadcastListener);

    }

    public void setCallback(MGwHotSpotScanCallback<String> callback) {
        this.callback = callback;
    }
}
