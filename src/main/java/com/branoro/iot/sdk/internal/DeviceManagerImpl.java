/*
 * Starts, stops and resumes device configuration, and holds at most one task at a time in
 * currentTask. A start first stops whatever task is running. It then picks the new task by the
 * params' class before the config type, so LanConfigParams get the LAN task whatever configType
 * says. An unsupported type reaches the callback as an error and leaves currentTask null, since
 * the stop has just cleared it. All three methods are synchronized on the manager, so a start and
 * a stop from different threads cannot interleave.
 */
package com.branoro.iot.sdk.internal;

import com.branoro.iot.sdk.MideaDeviceManager;
import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.config.ConfigTask;
import com.branoro.iot.sdk.config.ConfigType;
import com.branoro.iot.sdk.config.DeviceConfigParams;
import com.branoro.iot.sdk.config.ap.DeviceApConfigTask;
import com.branoro.iot.sdk.config.lan.LanConfigParams;
import com.branoro.iot.sdk.config.lan.LanDeviceConfigTask;
import com.branoro.iot.sdk.entity.MideaErrorMessage;

/**
 * Runs one configuration task at a time: AP configuration for TYPE_AP, adding a LAN device when the
 * params are LanConfigParams. Multicast (TYPE_MLC) has no task in this SDK and is answered with
 * CONFIG_TYPE_UNSUPPORTED.
 */
public class DeviceManagerImpl implements MideaDeviceManager {

    private static final String TAG = "DeviceManagerImpl";

    private ConfigTask currentTask;

    @Override
    public synchronized void startConfigureDevice(DeviceConfigParams params, ConfigType configType,
                                                  MideaProgressCallback callback) {
        // Stopping first makes a second start replace the running task rather than run beside it;
        // on the unsupported path the old task is stopped as well.
        stopConfigureDevice();
        ConfigTask task;
        if (params instanceof LanConfigParams) {
            task = new LanDeviceConfigTask();
        } else if (configType == ConfigType.TYPE_AP) {
            task = new DeviceApConfigTask();
        } else {
            Logger2.warn(TAG, "Config type not supported: " + configType);
            if (callback != null) {
                MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ErrorCode2.CONFIG_TYPE_UNSUPPORTED,
                        "Config type not supported: " + configType, null);
                // The plain code stays readable through getSubErrorCode, while errorCode becomes
                // the value ErrorCodes.create packs with the config module and the SDK as source.
                error.setErrorCode(ErrorCodes.create(ErrorCodes.ErrorModule.CONFIG, ErrorCodes.ErrorSource.SDK,
                        error.getErrorCode()));
                callback.onError(error);
            }
            return;
        }
        // Set before startConfig runs, so stop and resume already act on this task while it
        // starts.
        currentTask = task;
        task.startConfig(params, callback);
    }

    @Override
    public synchronized void stopConfigureDevice() {
        if (currentTask != null) {
            currentTask.stopConfig();
            currentTask = null;
        }
    }

    @Override
    public synchronized void resumeConfigureDevice() {
        // With no running task a resume does nothing.
        if (currentTask != null) {
            currentTask.resumeConfig();
        }
    }
}
