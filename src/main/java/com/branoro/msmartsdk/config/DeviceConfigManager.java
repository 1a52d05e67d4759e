/*
 * Configures a device's network through the MideaSDK device manager, then binds the device it
 * finds to the server through B2BServerManager. configDeviceByOpenSDK stops any running
 * configuration and starts a new one. Each progress step is passed to the caller's
 * DeviceConfigListener and kept in currentStep. When the SDK reports a device, its type is
 * normalised and it is bound with the caller's token. The device pool entry for its serial number
 * then gets the returned id, and only after that is onComplete called. Failures from both the SDK
 * stage and the binding stage go to the listener's onError.
 */
package com.branoro.msmartsdk.config;

import android.text.TextUtils;

import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.config.ConfigType;
import com.branoro.iot.sdk.config.DeviceConfigParams;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.msmartsdk.access.B2BServerManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import timber.log.Timber;

public class DeviceConfigManager {

    /**
     * 正在配网的步骤
     */
    public DeviceConfigStep currentStep;
    public static DeviceConfigManager instance;

    /**
     * Checks instance once without the lock for the common path, then again inside the class lock,
     * so two threads that pass the first check together do not each construct a manager.
     */
    public static DeviceConfigManager getInstance() {
        if (instance == null) {
            synchronized (DeviceConfigManager.class) {
                if (instance == null) {
                    instance = new DeviceConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 使用Open SDK配网
     *
     * @param configType     配网类型
     * @param deviceConfig   配网参数
     * @param token     token
     * @param configListener 监听
     */
    public void configDeviceByOpenSDK(ConfigType configType, DeviceConfigParams deviceConfig, String token,
                                      final DeviceConfigListener configListener) {
        // Stops any configuration still running before the new one starts, so a new run is not
        // started on top of an earlier one.
        MideaSDK.getInstance().getDeviceManager().stopConfigureDevice();
        // Passes 180 * 1000 = 180000 as the device find time before starting, so the value is in
        // place for this run.
        MideaSDK.getInstance().setDeviceFindTime(180 * 1000);
        MideaSDK.getInstance().getDeviceManager().startConfigureDevice(
                deviceConfig, configType,
                new MideaProgressCallback() {

                    @Override
                    public void onComplete(final Object result) {
                        // The SDK result is cast to MideaDevice, and handleDevice carries the run
                        // on through server binding.
                        handleDevice((MideaDevice) result);
                    }

                    @Override
                    public void onError(MideaErrorMessage errorMessage) {
                        LogUtils.d("deviceConfig onError errorCode : " +
                                errorMessage.getErrorCode() + ", erroeMsg : " + errorMessage.getErrorMessage());
                        // The caller is notified first, so the report below can never hold back or
                        // replace this notification.
                        configListener.onError(errorMessage);
                        // currentStep is the last step given to handleStep. If no step has arrived
                        // yet it is null, and the exception from building the message is caught
                        // and logged here, like any other, instead of leaving the callback.
                        try {
                            if (SDKContext.getInstance().getExceptionReportListener() != null) {
                                // For example, the text reads "failed on step <name>(<number>)
                                // caused by:" followed by the SDK error's toString.
                                String errorMsg = "configDeviceByOpenSDK failed on step " + currentStep.getStepName() + "(" + currentStep.getStep() + ") caused by:" + errorMessage.toString();
                                SDKContext.getInstance().getExceptionReportListener().onExceptionReport(new Throwable(errorMsg));
                            }
                        } catch (Exception e) {
                            Timber.e(e.getMessage());
                        }

                    }

                    @Override
                    public void onProgressUpdate(final Object progress) {
                        handleStep((DeviceConfigStep) progress);

                    }

                    public void handleStep(DeviceConfigStep step) {
                        LogUtils.d("deviceConfig onStep:" + step.getStepName());
                        LogUtils.d("deviceConfig step:" + step.getStep());
                        // The step is stored before the listener runs, so an error reported after
                        // this step names it.
                        currentStep = step;
                        configListener.onProgressUpdate(step);
                    }

                    public void handleDevice(MideaDevice deviceInfo) {
                        final String deviceSN = deviceInfo.getDeviceSN();
                        final String deviceName = deviceInfo.getDeviceName();
                        String deviceType = deviceInfo.getDeviceType();
                        String deviceSubtype = deviceInfo.getDeviceSubtype();

                        LogUtils.d("deviceConfig  MideaDevice{" +
                                "\nDevId = " + deviceInfo.getDeviceID() +
                                "\nDevName = " + deviceName +
                                "\nDevSn = " + deviceSN +
                                "\nDevType = " + deviceType +
                                "\nVerCode = " + deviceInfo.getVerificationCode() +
                                "\nDevSubtype = " + deviceSubtype +
                                "\n}");

                        // A type of "16" or "0x16" is sent to the server as "MSGWG01". Any other
                        // type, null included, passes through unchanged.
                        if (TextUtils.equals(deviceType, "16")
                                || TextUtils.equals(deviceType, "0x16")) {
                            deviceType = "MSGWG01";
                        }
                        // Binds the device on the server with the caller's token and the current
                        // time in milliseconds as a string. The value given to onComplete is
                        // treated as the server's device id.
                        B2BServerManager.bindDeviceB2B(0,
                                deviceInfo.getDeviceID(),
                                deviceSN,
                                deviceName,
                                deviceType,
                                deviceSubtype,
                                true,
                                1001,
                                deviceInfo.getVerificationCode(),
                                "",
                                token,
                                String.valueOf(System.currentTimeMillis()),
                                new MSmartDataCallback() {
                                    @Override
                                    public void onComplete(Object result) {
                                        handleDeviceId((String) result);
                                    }

                                    @Override
                                    public void onError(MSmartErrorMessage errorMessage) {
                                        // Only the message text is copied into a new
                                        // MideaErrorMessage, so the server error's code is not
                                        // carried over to the listener.
                                        MideaErrorMessage errorMessage1 = new MideaErrorMessage();
                                        errorMessage1.setErrorMessage(errorMessage.getErrorMessage());
                                        configListener.onError(errorMessage1);
                                    }

                                    public void handleDeviceId(String deviceId) {
                                        // The pool entry found by serial number gets the server id
                                        // before onComplete fires, so a listener that looks the
                                        // device up already sees the new id.
                                        DevicePoolManager.getInstance().updateDeviceIDBySN(deviceSN, deviceId);
                                        configListener.onComplete(deviceId);
                                    }
                                });
                    }
                }
        );
    }

    /**
     * 继续配网
     */
    public void resumeConfigDeviceByOpenSDK() {
        LogUtils.d("resumeConfig()");
        // Tells the SDK device manager to continue the configuration begun by
        // configDeviceByOpenSDK. It starts no new configuration itself.
        MideaSDK.getInstance().getDeviceManager().resumeConfigureDevice();
    }

}
