/*
 * Finds a Wi-Fi access point the filter accepts, first in the cached scan results and then by
 * triggering fresh scans until one matches or the retry limit is passed. run() checks the cache,
 * then registers a scan-results receiver and posts MSG_SCAN to the main-looper handler. Each
 * MSG_SCAN starts one scan, and each scan-results broadcast either completes the task or posts
 * another MSG_SCAN. Both notify methods clear pending handler messages and unregister the
 * receiver, so the cycle stops after the first result or failure.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;

public class ScanWifiTask extends RunnableTask {

    public interface WifiFilter {
        boolean accept(ScanResult scanResult);
    }

    public static final int ERROR_CODE_TIMEOUT = -1;


    /**
     * Handler message that starts one scan or, once retries are used up, fails the task.
     */
    public static final int MSG_SCAN = 2;

    /**
     * Guards register and unregister so each happens once; unregistering a receiver that is not
     * registered throws on Android.
     */
    public boolean registered = false;

    public Context context;
    public final MSmartDataCallback<ScanResult> callback;
    public final WifiFilter filter;
    public final int maxRetries;
    /**
     * Scans started so far; with maxRetries = 2, MSG_SCAN starts scans at counts 0, 1 and 2, and
     * the fourth MSG_SCAN sees 3 > 2 and fails, so maxRetries + 1 scans are tried.
     */
    public int scanCount;

    public ScanWifiTask(final Context applicationContext, int maxRetry, final WifiFilter filter,
                        final MSmartDataCallback<ScanResult> callback) {
        this.context = applicationContext;
        this.maxRetries = maxRetry;
        this.filter = filter;
        this.callback = callback;
        scanCount = 0;
    }

    private void registerReceiver() {

        if (!registered) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            context.registerReceiver(scanReceiver, intentFilter);

            registered = true;
        }

    }

    private void unregisterReceiver() {

        if (registered) {
            context.unregisterReceiver(scanReceiver);

            registered = false;
        }
    }

    /**
     * Runs on the main thread, as does scanReceiver, so scanCount is only changed on that one
     * thread.
     */
    @Override
    public boolean handleMessage(Message message) {

        switch (message.what) {
            case MSG_SCAN:
                // notifyFailed also unregisters the receiver, so no later broadcast can restart
                // the cycle.
                if (scanCount > maxRetries) {
                    MSmartErrorMessage error = new MSmartErrorMessage();
                    error.setErrorCode(ERROR_CODE_TIMEOUT);
                    error.setErrorMessage("Enable wifi timeout!");
                    notifyFailed(error);

                } else {
                    scanCount++;
                    NetworkMonitor.getInstance().getWifiMonitor().startScanWifiAccessPoint();
                }
                return true;

            default:
                return super.handleMessage(message);
        }

    }


    /**
     * Removes every pending handler message first, so a queued MSG_SCAN cannot start another scan
     * after a match; there is no once-only flag, so a later call would deliver again.
     */
    public void notifyComplete(final ScanResult result) {
        final MSmartDataCallback<ScanResult> dataCallback = callback;
        mMainHandler.removeCallbacksAndMessages(null);
        unregisterReceiver();

        if (dataCallback != null) {

            // main thread
            if (isMainThread()) {
                dataCallback.onComplete(result);

            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataCallback.onComplete(result);
                    }
                });

            }
        }
    }

    public void notifyFailed(final MSmartErrorMessage error) {
        final MSmartDataCallback<ScanResult> dataCallback = callback;
        mMainHandler.removeCallbacksAndMessages(null);
        unregisterReceiver();

        if (dataCallback != null) {

            // main thread
            if (isMainThread()) {
                dataCallback.onError(error);

            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dataCallback.onError(error);
                    }
                });

            }
        }
    }

    @Override
    public void run() {
        /*
         * find in the cache
         */
        List<ScanResult> results = NetworkMonitor.getInstance().getWifiMonitor().getScanResultList();
        // A cached match completes at once without registering the receiver or scanning.
        for (final ScanResult result : results) {

            if (filter.accept(result)) {
                notifyComplete(result);
                return;
            }
        }

        /*
         * scan wifi access point map
         */
        registerReceiver();

        // The first scan is started through the main-thread handler, keeping scanCount and scan
        // requests on one thread.
        mMainHandler.sendEmptyMessage(MSG_SCAN);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and notifyComplete calls
     * the callback directly.
     */
    public BroadcastReceiver scanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                final List<ScanResult> results = NetworkMonitor.getInstance().getWifiMonitor()
                        .getScanResultList();

                for (final ScanResult result : results) {

                    if (filter.accept(result)) {
                        notifyComplete(result);
                        return;
                    }
                }

                // No match in this batch: request another scan, which counts against maxRetries.
                mMainHandler.sendEmptyMessage(MSG_SCAN);
            }
        }
    };

}
