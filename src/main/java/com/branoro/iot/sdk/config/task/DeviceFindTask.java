/*
 * run() builds a listener and starts a worker thread. The worker registers that listener with the
 * shared DeviceBroadcastManager, sends scans, and sleeps on a private lock until a matching reply,
 * the deadline or cancel(). The listener stores the first match in a one-slot array under that
 * lock and wakes the worker. The worker then unregisters, tells the ScanConfigListener, and makes
 * at most one callback unless the search was cancelled.
 */
package com.branoro.iot.sdk.config.task;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;
import com.branoro.iot.sdk.local.broadcast.DeviceScanResult;
import com.branoro.iot.sdk.common.utils.CodecUtils;

/**
 * The SDK's device finder: sends the LAN scan (DeviceBroadcastManager) every two seconds and waits
 * for a device that passes the filter (and has the given SN, when one is set).
 * The callback gets the DeviceScanResult; a finder without a filter (the gateway search) reports the
 * first device that answers, as a MideaDevice. No match in time: onError FIND_DEVICE_TIMEOUT.
 * Without loop scan only the first scan is sent, and the finder still listens until the timeout.
 * run() may be called again after a result or an error.
 */
public class DeviceFindTask implements Runnable {

    private static final String TAG = "DeviceFindTask";

    public interface ScanFilter2 {
        boolean accept(DeviceScanResult result);
    }

    /** Hears the search start and end; both optional. */
    public interface ScanConfigListener {
        default void onScanStart() {
        }

        default void onScanStop() {
        }
    }

    public Context context;
    /**
     * Milliseconds; converted to nanoseconds for the deadline.
     */
    public int timeout = 30 * 1000;
    public ScanFilter2 filter;
    public boolean loopScan = true;
    public String deviceSn;
    public String randomCode;
    public String security;
    public String targetSecurity;
    public ScanConfigListener listener;
    public MideaDataCallback callback;

    /**
     * Set by run() and cleared by cancel() or when the worker finishes; the worker reports only
     * while it is still true.
     */
    private volatile boolean running;
    private volatile Thread worker;

    public DeviceFindTask setContext(Context context) {
        this.context = context;
        return this;
    }

    public DeviceFindTask setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public DeviceFindTask setFilter(ScanFilter2 filter) {
        this.filter = filter;
        return this;
    }

    public DeviceFindTask setLoopScan(boolean loopScan) {
        this.loopScan = loopScan;
        return this;
    }

    public DeviceFindTask setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
        return this;
    }

    /** The random code the device was given; kept with the search for the logs. */
    public DeviceFindTask setRandomCode(String randomCode) {
        this.randomCode = randomCode;
        return this;
    }

    public DeviceFindTask setSecurity(String security) {
        this.security = security;
        return this;
    }

    public DeviceFindTask setTargetSecurity(String targetSecurity) {
        this.targetSecurity = targetSecurity;
        return this;
    }

    public DeviceFindTask setListener(ScanConfigListener listener) {
        this.listener = listener;
        return this;
    }

    public DeviceFindTask setScanListener(ScanConfigListener listener) {
        return setListener(listener);
    }

    public DeviceFindTask setCallback(MideaDataCallback callback) {
        this.callback = callback;
        return this;
    }

    private boolean matches(DeviceScanResult result) {
        // A null or empty SN skips this check; a set SN must match, ignoring case.
        if (!TextUtils.isEmpty(deviceSn) && !deviceSn.equalsIgnoreCase(result.getDeviceSN())) {
            return false;
        }
        // With no filter, every device that passed the SN check is accepted.
        return filter == null || filter.accept(result);
    }

    @Override
    public void run() {
        final Object lock = new Object();
        final DeviceScanResult[] found = new DeviceScanResult[1];
        DeviceBroadcastManager.ScanListener scanListener = new DeviceBroadcastManager.ScanListener() {
            @Override
            public void onDeviceFound(DeviceScanResult result) {
                // Runs on whatever thread DeviceBroadcastManager delivers on, so the match is
                // tested outside the lock and only the store is guarded.
                if (matches(result)) {
                    synchronized (lock) {
                        // The first match wins; later matches still wake the worker but are not
                        // stored.
                        if (found[0] == null) {
                            found[0] = result;
                        }
                        lock.notifyAll();
                    }
                }
            }
        };
        final DeviceBroadcastManager manager = DeviceBroadcastManager.getInstance();
        // Set before the worker starts, so the loop condition is true on its first pass.
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                search(manager, lock, found, scanListener);
            }
        }, "DeviceFindTask");
        worker.start();
    }

    private void search(DeviceBroadcastManager manager, Object lock, DeviceScanResult[] found,
                        DeviceBroadcastManager.ScanListener scanListener) {
        Logger2.info(TAG, "Search device sn=" + deviceSn + " randomCode=" + randomCode + " timeout=" + timeout);
        if (listener != null) {
            listener.onScanStart();
        }
        // Registered before the first scan goes out, so replies to that scan are not missed.
        manager.addListener(scanListener);
        long deadline = System.nanoTime() + timeout * 1_000_000L;
        // Zero marks that no scan has gone out yet, which lets the first pass send a scan even
        // when loop scan is off.
        long nextScan = 0;
        DeviceScanResult result = null;
        try {
            synchronized (lock) {
                while (running && found[0] == null) {
                    long now = System.nanoTime();
                    if (now >= deadline) {
                        break;
                    }
                    if (now >= nextScan && (loopScan || nextScan == 0)) {
                        manager.sendScan();
                        nextScan = now + DeviceBroadcastManager.SCAN_INTERVAL * 1_000_000L;
                    }
                    // With loop scan, the worker sleeps until the next scan or the deadline,
                    // whichever comes first; without it, until the deadline. Example: with a 2000
                    // ms interval and 30000 ms left, the worker waits 2000 ms, scans again, and
                    // repeats.
                    long wait = Math.min(deadline, loopScan ? nextScan : deadline) - now;
                    // wait releases the lock, so onDeviceFound can store a result. The 1 ms floor
                    // matters because wait(0) would block until notified.
                    lock.wait(Math.max(1, wait / 1_000_000L));
                }
                result = found[0];
            }
        } catch (InterruptedException e) {
            // cancel() interrupts the wait; the interrupt flag is restored and the result stays
            // null.
            Thread.currentThread().interrupt();
        } finally {
            // Placed in finally, so the listener is removed and onScanStop is called on every
            // exit, interrupted or not.
            manager.removeListener(scanListener);
            if (listener != null) {
                listener.onScanStop();
            }
        }
        // cancel() cleared the flag, so the search ends without a callback.
        if (!running) {
            return;
        }
        // Cleared here so the task reads as finished and run() may start a fresh search.
        running = false;
        MideaDataCallback cb = callback;
        if (cb == null) {
            return;
        }
        if (result == null) {
            cb.onError(new MideaErrorMessage(ErrorCodes.ErrorCode2.FIND_DEVICE_TIMEOUT, "Find device timeout", null));
        } else if (filter == null) {
            cb.onComplete(toDevice(result));
        } else {
            cb.onComplete(result);
        }
    }

    private static MideaDevice toDevice(DeviceScanResult result) {
        MideaDevice device = new MideaDevice();
        device.setDeviceID(result.getDeviceID());
        device.setDeviceSN(result.getDeviceSN());
        device.setDeviceSSID(result.getDeviceSSID());
        // The type becomes two upper-case hex digits (type byte 0xAC gives "AC"); the subtype
        // becomes decimal text.
        device.setDeviceType(CodecUtils.encodeType(result.getDeviceType()));
        device.setDeviceSubtype(Short.toString(result.getDeviceSubType()));
        device.setDeviceProtocolVersion(result.getProtocolVersion());
        device.setUdpVersion(result.getUdpVersion());
        return device;
    }

    /** Ends the search; the callback hears nothing more. */
    public void cancel() {
        running = false;
        Thread t = worker;
        if (t != null) {
            // Wakes the worker from lock.wait at once, instead of at its next timeout.
            t.interrupt();
        }
    }
}
