/*
 * Turns Wi-Fi on and reports once through an MSmartCallback, either when Wi-Fi is on or when the
 * wait times out. run completes at once if Wi-Fi is already enabled. Otherwise, after enableWifi
 * succeeds, it queues the delayed timeout message 1, sets mRunning and registers
 * wifiStateReceiver, which completes on the matching state broadcast.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public class EnableWifiTask extends RunnableTask {

    /**
     * Used as the error code of the timeout failure.
     */
    public static final int ERROR_CODE_TIMEOUT = -1;
    public Context context;
    public volatile MSmartCallback callback;
    public volatile boolean mRunning;
    public final int timeout;

    public BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once mRunning is cleared, or for any other action, the broadcast is ignored.
            if (!(mRunning && WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()))) {
                return;
            }
            // Only the state value 3 ends the wait; the -1 default means a broadcast without the
            // extra never completes it.
            if (3 == intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)) {
                // Message 1 is removed before notifying, so the timeout cannot also report a
                // failure.
                mMainHandler.removeMessages(1);
                mRunning = false;
                notifyComplete();
            }

        }
    };

    public EnableWifiTask(Context context, int timeout) {
        this.context = context.getApplicationContext();
        this.timeout = timeout;
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is the delay queued by run; this branch does not check mRunning, and clearing
        // it makes later state broadcasts no-ops.
        if (msg.what == 1) {
            mRunning = false;
            MSmartErrorMessage errorMessage = new MSmartErrorMessage();
            errorMessage.setErrorCode(ERROR_CODE_TIMEOUT);
            errorMessage.setErrorMessage("Enable wifi timeout!");
            notifyFailed(errorMessage);
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    public void notifyComplete() {
        final MSmartCallback callback = this.callback;
        if (null != callback) {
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

        final MSmartCallback callback = this.callback;
        if (null != callback) {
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

        // Wi-Fi is already on, so the task completes with no receiver and no timeout.
        if (NetworkMonitor.getInstance().getWifiMonitor().isWifiEnabled()) {
            mRunning = false;
            notifyComplete();
        } else if (NetworkMonitor.getInstance().getWifiMonitor().enableWifi()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // A non-positive timeout waits for the broadcast with no limit.
            if (timeout > 0) {
                mMainHandler.sendEmptyMessageDelayed(1, timeout);
            }
            mRunning = true;
            context.registerReceiver(wifiStateReceiver, intentFilter);
        }
    }

    public void setCallback(MSmartCallback callback) {
        this.callback = callback;
    }
}
