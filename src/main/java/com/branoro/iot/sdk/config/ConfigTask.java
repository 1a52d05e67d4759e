package com.branoro.iot.sdk.config;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.common.wifi.WifiConnector;
import com.branoro.iot.sdk.entity.MideaDevice;

/**
 * Base of the configuration tasks. A task runs once: startConfig, maybe resumeConfig after a
 * resumable error, and stopConfig. Tasks implement either start/resume/stop, start2/stop or
 * startConfig/resumeConfig/stopConfig; the entry points lead to whichever the task has.
 * Callbacks go out on mainHandler or on the shared backgroundHandler thread.
 */
public abstract class ConfigTask {

    private static Handler sBackgroundHandler;

    public volatile ConfigState state = ConfigState.STATE_IDLE;

    public WifiConnector wifiConnector = new WifiConnector();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Handler backgroundHandler = backgroundHandler();

    private volatile MideaProgressCallback<MideaDevice, DeviceConfigStep> progressCallback;

    private static synchronized Handler backgroundHandler() {
        if (sBackgroundHandler == null) {
            HandlerThread thread = new HandlerThread("ConfigCallbackThread");
            thread.start();
            sBackgroundHandler = new Handler(thread.getLooper());
        }
        return sBackgroundHandler;
    }

    public void startConfig(DeviceConfigParams params, MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        start(params, callback);
    }

    public void start(DeviceConfigParams params, MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        start2(params, callback);
    }

    public void start2(DeviceConfigParams params, MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        throw new UnsupportedOperationException("Not support method!");
    }

    public void resumeConfig() {
        resume();
    }

    public void resume() {
        throw new IllegalStateException("Not support method!");
    }

    public void pause() {
        throw new IllegalStateException("Not support method!");
    }

    public void stopConfig() {
        stop();
    }

    public void stop() {
        state = ConfigState.STATE_STOPPED;
        release();
    }

    public ConfigState getState() {
        return state;
    }

    /** Drops the callback: nothing reaches the caller after a task is released. */
    public void release() {
        progressCallback = null;
    }

    public MideaProgressCallback<MideaDevice, DeviceConfigStep> getProgressCallback() {
        return progressCallback;
    }

    public void setProgressCallback(MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        this.progressCallback = callback;
    }

    public MideaProgressCallback<MideaDevice, DeviceConfigStep> getCallback() {
        return progressCallback;
    }

    public void setCallback(MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        this.progressCallback = callback;
    }
}
