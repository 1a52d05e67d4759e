/*
 * Runs a two-step gateway configuration over MQTT on its own handler thread. First it publishes a
 * network command to the gateway, or skips it when already connected; then it searches the network
 * for the device until found or failed. Steps form a linked chain of ConfigStep objects: a
 * finished step posts MESSAGE_STEP carrying its successor, and MessageHandler runs that
 * successor's action only while the state is running. Progress, errors and completion are posted
 * through the main handler to the caller's callback. A task runs once: startConfig requires the
 * idle state, and release quits the handler thread.
 */
package com.branoro.iot.sdk.config.gateway;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.common.TaskExecutor;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.config.ConfigMode;
import com.branoro.iot.sdk.config.ConfigState;
import com.branoro.iot.sdk.config.ConfigTask;
import com.branoro.iot.sdk.config.DeviceConfigParams;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.config.task.DeviceFindTask;
import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.iot.sdk.mqtt.CommandBuilder;
import com.branoro.iot.sdk.mqtt.MqttClientManager;
import com.branoro.iot.sdk.mqtt.MqttCrypto;
import com.branoro.iot.sdk.mqtt.callback.MqttMessageCallback;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class MqttGatewayConfigTask extends ConfigTask {

    private static final int MESSAGE_STEP = 1;

    /**
     * MessageHandler turns this message into a failure for whichever step is current.
     */
    private static final int MESSAGE_TIMEOUT = 1001;

    public Handler handler;

    /**
     * Volatile because it is set on the handler thread but read by MQTT and device-finder
     * callbacks, which can run on other threads.
     */
    public volatile ConfigStep currentStep;

    public GatewayConfigParams configParams;

    public MideaDevice device;

    public DeviceFindTask deviceFinder;

    /**
     * The handler thread starts here, so each instance owns a live looper until release quits it.
     */
    public MqttGatewayConfigTask() {
        HandlerThread thread = new HandlerThread("MqttSecondGatewayConfigThread");
        thread.start();
        handler = new Handler(thread.getLooper(), new MessageHandler());
        state = ConfigState.STATE_IDLE;
    }

    @Override
    public void startConfig(DeviceConfigParams params, MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        // Only an idle task can start; once stopped, failed or complete it cannot be reused.
        if (ConfigState.STATE_IDLE != state) {
            throw new RuntimeException("mqtt secondGateway config task has been stopped and destroyed!");
        }
        if (null == params) {
            throw new RuntimeException("params is null");
        }
        Logger2.info("Start mqtt secondGateway configuration: " + params.toString());
        // if not set crypto key, use default
        if (MqttCrypto.getInstance().isKeyEmpty()) {
            MqttCrypto.getInstance().updateKey("0");
        }
        // Any other params type makes this cast throw ClassCastException.
        this.configParams = (GatewayConfigParams) params;

        device = new MideaDevice();
        device.setDeviceSSID(configParams.deviceSsid);
        try {
            // The device type is the second underscore-separated part of the SSID: a_b_c gives b.
            // An SSID without an underscore or a null SSID throws, is caught, and leaves the type
            // unset.
            String[] splits = configParams.deviceSsid.split("_");
            String id = splits[1];
            device.setDeviceType(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setProgressCallback(callback);
        state = ConfigState.STATE_RUNNING;
        ConfigStep step0 = new ConfigStep(MideaConfigStepName.CONNECT_ROUTER, 0);
        ConfigStep step1 = new ConfigStep(MideaConfigStepName.FIND_DEVICE_IN_WAN, 0);
        step0.nextStep = step1;
        currentStep = step0;
        // advance numbers the chain from 1, so step0 gets 1 and step1 gets 2; the last number, 2,
        // becomes every step's total.
        currentStep.setTotal(currentStep.advance(0));
        // Starting through the handler keeps every step action on the handler thread.
        Message message = handler.obtainMessage(MESSAGE_STEP, currentStep);
        handler.sendMessage(message);
    }

    @Override
    public void resumeConfig() {
        new RuntimeException("mqtt secondGateway not support resumeConfig");
    }

    @Override
    public synchronized void stopConfig() {
        Logger2.info("Stop mqtt secondGateway configuration!");
        state = ConfigState.STATE_STOPPED;
        release();
    }

    private void connectRouter() {
        Logger2.debug("connectRouter() alreadyConnected = " + configParams.alreadyConnected);
        if (configParams.alreadyConnected) {
            // Waits 10 seconds before the device search, the same delay used after a successful
            // reply.
            currentStep.dispatchStepDelayed(10 * 1000);
            return;
        }
        String command = null;
        // The wlan mode sends the wlan credentials, security, channel and BSSID; the wired mode
        // sends a command without network details.
        if (configParams.configMode == ConfigMode.MQTT_SECOND_GATEWAY_CONFIG_BY_WALN) {
            command = CommandBuilder.buildWlanCommand(configParams.wlanSsid, configParams.wlanPassword,
                    configParams.wlanSecurity, configParams.channel, configParams.wlanBssid);
        } else if (configParams.configMode == ConfigMode.MQTT_SECOND_GATEWAY_CONFIG_BY_RETICLE) {
            command = CommandBuilder.buildWiredCommand();
        }
        // A missing or other mode ends the task with an error.
        if (command == null) {
            this.notifyStepFailed(new MideaErrorMessage(ErrorCodes.Gateway.NO_CONFIG_MODE, "Never select config mode"), false);
            return;
        }
        MqttClientManager.getInstance().publish(command, new MqttMessageCallback() {
            @Override
            public void onMessage(String topic, MqttMessage message) {
                try {
                    byte[] msg = message.getPayload();
                    // Replies arrive encrypted and are decrypted with the shared MqttCrypto key;
                    // the arg field is itself a JSON string, so it is parsed a second time.
                    String msg2 = MqttCrypto.getInstance().decrypt(msg);
                    Logger2.debug("connectRouter() response : " + msg2);
                    JSONObject reply = new JSONObject(msg2);
                    JSONObject arg = new JSONObject(reply.optString("arg"));
                    int resultCode = arg.optInt("resultCode");
                    // Only resultCode 0 advances, and optInt also yields 0 when the field is
                    // absent; a nonzero code or a parse exception is only logged, so the task
                    // stays on this step.
                    if (resultCode == 0) {
                        currentStep.dispatchStepDelayed(10 * 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(MqttException exception) {
                Logger2.info("MQTTManager connectRouter() pushFailed " + exception);
                MideaErrorMessage errorMessage = new MideaErrorMessage(
                        ErrorCodes.Gateway.SET_WAN_PUSH_FAILED, "SetWan push Failed");
                MqttGatewayConfigTask.this.notifyStepFailed(errorMessage, false);
            }
        });
    }

    private void findDeviceInWan() {
        Logger2.info("find mqtt secondGateway device in waln, start....");
        deviceFinder = new DeviceFindTask();
        // The target security value is passed to both security setters of the finder.
        deviceFinder.setTimeout(180000)
                .setTargetSecurity(configParams.targetSecurity)
                .setSecurity(configParams.targetSecurity)
                .setScanListener(new DeviceFindTask.ScanConfigListener() {
                })
                .setCallback(new MideaDataCallback() {
                    public void onDeviceFound(MideaDevice device) {
                        // Copies only the found device's ID and verification code into this task's
                        // device, which onConfigComplete later reports.
                        MqttGatewayConfigTask.this.device.setDeviceID(device.getDeviceID());
                        MqttGatewayConfigTask.this.device.setVerificationCode(device.getVerificationCode());
                        // Checking the state keeps a late find after a stop or error from
                        // completing the task; on this last step dispatchStep completes it.
                        if (state == ConfigState.STATE_RUNNING) {
                            currentStep.dispatchStep();
                        }
                    }

                    @Override
                    public void onComplete(Object o) {
                        onDeviceFound((MideaDevice) o);
                    }

                    @Override
                    public void onError(MideaErrorMessage error) {
                        // Every finder error is reported as a find-device timeout.
                        if (state == ConfigState.STATE_RUNNING) {
                            MideaErrorMessage errorMessage = new MideaErrorMessage(ErrorCodes.Config.FIND_WAN_DEVICE_TIMEOUT, "Find wan device timeout!", null);
                            MqttGatewayConfigTask.this.notifyStepFailed(errorMessage, false);
                        }
                    }
                });
        // The search runs on TaskExecutor, not on the handler thread.
        TaskExecutor.getInstance().execute(deviceFinder);
    }

    @Override
    public void release() {
        // Queued step messages are cleared before the looper quits, so no further step runs on it.
        if (null != handler) {
            handler.removeMessages(MESSAGE_STEP);
            handler.removeMessages(2);
            handler.getLooper().quit();
        }
        super.release();
    }

    /**
     * Chooses the error code for the step that was current when MESSAGE_TIMEOUT arrived.
     */
    private MideaErrorMessage createStepError() {
        if (currentStep.getStepName() == MideaConfigStepName.CONNECT_ROUTER) {
            return new MideaErrorMessage(ErrorCodes.Gateway.SET_WAN_PUSH_FAILED, "SetWan push Failed");
        } else if (currentStep.getStepName() == MideaConfigStepName.FIND_DEVICE_IN_WAN) {
            return new MideaErrorMessage(ErrorCodes.Gateway.FIND_DEVICE_FAILED, "find device in wlan fail");
        } else {
            return new MideaErrorMessage(ErrorCodes.Gateway.TIMEOUT, "time out");
        }
    }

    /**
     * The callback is captured now and checked for null when the post runs, so the caller always
     * receives progress on the main thread.
     */
    private synchronized void notifyProgress(final DeviceConfigStep step) {
        Logger2.info("mqtt secondGateway config step update: " + step.getStepName());
        final MideaProgressCallback callback = getProgressCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onProgressUpdate(step);
                }
            }
        });
    }

    /**
     * isWaiting true would keep the task in the waiting state without releasing; every call in
     * this class passes false, so a failure sets the error state and releases.
     */
    private synchronized void notifyStepFailed(final MideaErrorMessage error, boolean isWaiting) {
        Logger2.info("mqtt secondGateway config step " + currentStep.getStepName() + "failed: " + error.toString());
        state = isWaiting ? ConfigState.STATE_WAITING : ConfigState.STATE_ERROR;
        final MideaProgressCallback cb = getProgressCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != cb) {
                    cb.onError(error);
                }
            }
        });
        if (!isWaiting) {
            this.release();
        }
    }

    /**
     * Reports the device assembled in startConfig and findDeviceInWan, then releases the handler
     * thread.
     */
    private synchronized void onConfigComplete() {
        Logger2.info("mqtt secondGateway config step complete ");
        state = ConfigState.STATE_COMPLETE;
        final MideaProgressCallback callback = getProgressCallback();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    callback.onComplete(device);
                }
            }
        });
        this.release();
    }


    public class MessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Once the state leaves running, every message is ignored and false is returned.
            if (state == ConfigState.STATE_RUNNING) {
                switch (msg.what) {
                    case MESSAGE_STEP:
                        // The message carries the step to run, so currentStep moves to it here on
                        // the handler thread.
                        currentStep = (ConfigStep) msg.obj;
                        notifyProgress(currentStep);
                        switch (currentStep.getStepName()) {
                            case CONNECT_ROUTER:
                                connectRouter();
                                break;
                            case FIND_DEVICE_IN_WAN:
                                findDeviceInWan();
                                break;
                            default:
                                break;
                        }
                        break;
                    case MESSAGE_TIMEOUT:
                        MideaErrorMessage errorMsg = createStepError();
                        MqttGatewayConfigTask.this.notifyStepFailed(errorMsg, false);
                        break;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * One link of the step chain; step is its 1-based position and total the chain length, both
     * set by advance and setTotal.
     */
    public class ConfigStep extends DeviceConfigStep {
        public ConfigStep nextStep;
        public int index;

        public ConfigStep(MideaConfigStepName stepName, int index) {
            super(0, 0, stepName);
            this.index = index;
        }

        /**
         * Numbers this step step + 1, then recurses into its successors, returning the last
         * number, which equals the chain length when called with 0.
         */
        public int advance(int step) {
            this.step = step + 1;
            if (null == this.nextStep) {
                return this.step;
            } else {
                return this.nextStep.advance(this.step);
            }
        }

        /**
         * Advancing from the last step completes the whole task; otherwise the successor is posted
         * to run on the handler thread.
         */
        public void dispatchStep() {
            synchronized (this) {
                if (this.nextStep == null) {
                    onConfigComplete();
                } else {
                    Message message = handler.obtainMessage(
                            MESSAGE_STEP,
                            this.nextStep);
                    handler.sendMessage(message);
                }
            }
        }

        /**
         * Like dispatchStep, but the successor runs after delay milliseconds; on the last step
         * completion happens at once and the delay is ignored.
         */
        public void dispatchStepDelayed(long delay) {
            synchronized (this) {
                if (this.nextStep == null) {
                    onConfigComplete();
                } else {
                    Message message = handler.obtainMessage(
                            MESSAGE_STEP,
                            this.nextStep);
                    handler.sendMessageDelayed(message, delay);
                }
            }
        }

        /**
         * Pushes the same total down the whole chain.
         */
        public void setTotal(int total) {
            this.total = total;
            if (null != nextStep) {
                nextStep.setTotal(total);
            }
        }
    }

}
