/*
 * Provisions a device over its own Wi-Fi access point by running a linked chain of eleven steps,
 * one at a time, on a private handler thread. start() builds and numbers the chain and posts the
 * first step. Each step then either calls onStepSuccess(), which posts the next step or finishes
 * through completeConfig(), or calls reportError(), which leaves the task waiting for resume() or
 * ends it. resume() re-checks the failed step's stored ConditionalAction rather than rerunning the
 * step. BaseStepHandler runs the first four steps, and the UDP version in the device's broadcast
 * then picks NormalStepHandler or TcpStepHandler for the rest.
 */
package com.branoro.iot.sdk.config.ap;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.iot.sdk.ConfigCallback;
import com.branoro.iot.sdk.MideaDataCallback;
import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.common.ByteUtils2;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.common.utils.CodecUtils;
import com.branoro.iot.sdk.common.utils.DeviceTypeUtils;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.common.utils.TimeUtils;
import com.branoro.iot.sdk.common.utils.WifiInfoUtils;
import com.branoro.iot.sdk.common.wifi.WifiConnector;
import com.branoro.iot.sdk.config.ConfigState;
import com.branoro.iot.sdk.config.ConfigTask;
import com.branoro.iot.sdk.config.DeviceConfigParams;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.config.RandomCodeGenerator;
import com.branoro.iot.sdk.config.task.DeviceFindTask;
import com.branoro.iot.sdk.config.task.WifiEnabler;
import com.branoro.iot.sdk.entity.ErrorInfo;
import com.branoro.iot.sdk.entity.ErrorType;
import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;
import com.branoro.iot.sdk.local.DeviceChannel2;
import com.branoro.iot.sdk.local.RouterInfoCache;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;
import com.branoro.iot.sdk.local.broadcast.DeviceScanResult;
import com.branoro.iot.sdk.local.packet.DeviceIdPacket;
import com.branoro.iot.sdk.local.packet.QueryA0Packet;
import com.branoro.iot.sdk.local.packet.RouterConnectPacket;
import com.branoro.iot.sdk.local.packet.SwitchStaPacket;
import com.branoro.iot.sdk.local.packet.WifiConfigPacket;
import com.branoro.iot.sdk.local.response.DeviceIdResponse;
import com.branoro.iot.sdk.local.response.QueryA0Response;
import com.branoro.iot.sdk.local.response.RouterConnectResponse;
import com.branoro.iot.sdk.local.response.SwitchStaResponse;
import com.branoro.iot.sdk.local.response.WifiConfigResponse;
import com.branoro.iot.sdk.local.transport.ReflectiveDecoder;
import com.branoro.iot.sdk.local.transport.Request2;
import com.branoro.iot.sdk.local.transport.ResponseCallback;
import com.branoro.iot.sdk.local.transport.Result2;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * AP配网
 */
public class DeviceApConfigTask extends ConfigTask {

    private static final String TAG = "DeviceApConfigTask";

    /**
     * MSG_REQUIRE_PROCEED carries the step to run in msg.obj and makes it the current step.
     * MSG_RETRY_CURRENT_STEP carries nothing and acts on whatever currentStep already holds, which
     * is why resume() can send it as an empty message.
     */
    private static final int MSG_REQUIRE_PROCEED = 1;
    private static final int MSG_RETRY_CURRENT_STEP = 2;

    /**
     * Holds the application context taken from the params, not the caller's context, so a long
     * provisioning run does not keep a short-lived component alive.
     */
    public Context appContext;

    /**
     * Bound to the looper of the thread started in the constructor, so every step body runs on
     * that single thread. release() quits the looper, so a task instance cannot run again after it
     * is stopped, completed or fails for good.
     */
    public Handler handler;
    /**
     * Written in start() and in handleMessage, but read by callbacks on channel, request and
     * finder threads. The volatile keyword lets those threads see the step that was last
     * dispatched.
     */
    public volatile ApConfigStep currentStep;
    /**
     * Changed while the task runs: routerBSSID is refreshed after each router connect, deviceSSID
     * can be replaced by the real hotspot name, and the random code array is regenerated. Later
     * steps read these updated values.
     */
    public DeviceApConfigParams configParams;
    /**
     * Collects everything learned during the run (serial, ID, type, subtype, SSID, protocol
     * version). Every step keeps a reference to it, and the caller's onComplete receives it.
     */
    public MideaDevice device;

    /**
     * Only the router-phase finder is stored here, so release() can cancel it. The finder used
     * while on the device AP is a local variable and is not cancelled by release().
     */
    public DeviceFindTask deviceFinder;
    /**
     * The device's broadcast reply received while the phone is on its AP. Its IP and port are what
     * connectDevice and awaitLocalConnection dial, so every step after FIND_DEVICE_IN_AP depends
     * on it being set.
     */
    public DeviceScanResult scanResult;
    /**
     * Set when connectDevice succeeds, or created lazily by awaitLocalConnection. It is closed
     * before rejoining the router and again by release().
     */
    public DeviceChannel2 deviceChannel;

    /**
     * Each task starts its own HandlerThread and begins idle. Together with the check in start(),
     * this allows exactly one run per instance.
     */
    public DeviceApConfigTask() {
        HandlerThread handlerThread = new HandlerThread("ConfigThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new BaseStepHandler());
        state = ConfigState.STATE_IDLE;
    }

    @Override
    public synchronized void resume() {
        // Only a task that reportError() left waiting after a resumable error can be resumed. Any
        // other state throws instead of silently restarting.
        if (ConfigState.STATE_WAITING != state) {
            throw new IllegalStateException("MideaDevice ap config is not waiting,can not resume it!");
        }
        Logger2.info(TAG, "Resume ap configuration!");
        // The state is set to running before the retry message is sent, because the handler drops
        // any message that arrives while the state is not current.
        this.state = ConfigState.STATE_RUNNING;
        handler.sendEmptyMessage(MSG_RETRY_CURRENT_STEP);
    }

    @Override
    public synchronized void start(DeviceConfigParams deviceConfigParams, MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        // A second start() is rejected for any state other than idle, including completed or
        // stopped, because the handler looper may already have been quit.
        if (ConfigState.STATE_IDLE != state) {
            throw new IllegalStateException("Config task has been stopped and destroyed!");
        }

        Logger2.info(TAG, "Start ap configuration: " + deviceConfigParams.toString());

        this.appContext = deviceConfigParams.getContext().getApplicationContext();

        // The cast ties this task to AP parameters. Passing any other DeviceConfigParams subtype
        // throws ClassCastException here.
        this.configParams = (DeviceApConfigParams) deviceConfigParams;

        // 兼容路由器密码为空情况
        if (!TextUtils.isEmpty(configParams.routerPassword)) {
            // With a non-empty password the random code is derived now from the configured BSSID;
            // connectRouter derives it again once the real BSSID is known. With a null or empty
            // password no code is generated here, and the password is set to an empty string so
            // later packets never see null.
            configParams.setRandomCodeArray(RandomCodeGenerator.getInstance().generate(configParams.routerBSSID, configParams.routerPassword));
        } else {
            configParams.routerPassword = "";
        }

        /*
         * 配网过程中SDK生成的本地数据
         */
        device = new MideaDevice();
        // The device object must exist before the steps below are built, because each ApConfigStep
        // copies the device reference in its constructor.
        device.setDeviceSSID(configParams.deviceSSID);

        setProgressCallback(callback);

        // Clears these fields so that no later step can see a scan result or channel left over
        // from an earlier run.
        scanResult = null;
        deviceChannel = null;
        // Set to running before the first message is posted, so BaseStepHandler does not discard
        // it.
        state = ConfigState.STATE_RUNNING;

        // enable wifi
        ApConfigStep enableWifiStep = new ApConfigStep(MideaConfigStepName.ENABLE_WIFI, 0);

        // connect router
        ApConfigStep connectRouterStep = new ApConfigStep(MideaConfigStepName.CONNECT_ROUTER, 0);

        // connect device's ap
        ApConfigStep connectDeviceApStep = new ApConfigStep(MideaConfigStepName.CONNECT_DEVICE_AP, 0);

        // find device in ap
        ApConfigStep findDeviceInApStep = new ApConfigStep(MideaConfigStepName.FIND_DEVICE_IN_AP, 2);

        // connect device
        ApConfigStep connectDeviceStep = new ApConfigStep(MideaConfigStepName.CONNECT_DEVICE, 2);

        // write device id
        ApConfigStep writeDeviceIdStep = new ApConfigStep(MideaConfigStepName.WRITE_DEVICE_ID, 2);

        // query device info
        ApConfigStep queryInfoStep = new ApConfigStep(MideaConfigStepName.GET_DEVICE_BASIC_INFO, 2);

        // write router info
        ApConfigStep writeWifiStep = new ApConfigStep(MideaConfigStepName.WRITE_WIFI_CONFIGURATION, 2);

        // switch ap to sta
        ApConfigStep switchStaStep = new ApConfigStep(MideaConfigStepName.SWITCH_STA, 2);

        // reconnect router
        ApConfigStep reconnectRouterStep = new ApConfigStep(MideaConfigStepName.RECONNECT_ROUTER, 0);

        // find device in router
        ApConfigStep findDeviceInRouterStep = new ApConfigStep(MideaConfigStepName.FIND_DEVICE_IN_ROUTER, 0);

        // Links the steps into a singly linked list in run order. Device-facing steps get a budget
        // of 2 automatic retries; the Wi-Fi and router steps get 0 and depend on the
        // resumable-error path instead.
        enableWifiStep.nextStep = connectRouterStep;
        connectRouterStep.nextStep = connectDeviceApStep;
        connectDeviceApStep.nextStep = findDeviceInApStep;
        findDeviceInApStep.nextStep = connectDeviceStep;
        connectDeviceStep.nextStep = writeDeviceIdStep;
        writeDeviceIdStep.nextStep = queryInfoStep;
        queryInfoStep.nextStep = writeWifiStep;
        writeWifiStep.nextStep = switchStaStep;
        switchStaStep.nextStep = reconnectRouterStep;
        reconnectRouterStep.nextStep = findDeviceInRouterStep;

        currentStep = enableWifiStep;
        // assignStepNumbers numbers the chain 1 to 11 and returns 11. setTotalSteps then writes
        // that total into every step, so each progress update reports it as step n of 11.
        currentStep.setTotalSteps(currentStep.assignStepNumbers(0));

        // The first step runs on the config thread, not on the caller's thread, so start() returns
        // immediately.
        Message msg = handler.obtainMessage(MSG_REQUIRE_PROCEED, currentStep);
        handler.sendMessage(msg);
    }

    @Override
    public synchronized void stop() {
        Logger2.info(TAG, "Stop ap configuration!");
        // The state is marked stopped before releasing, so that callbacks already running on other
        // threads fail their state checks and do nothing.
        this.state = ConfigState.STATE_STOPPED;
        release();
    }

    /**
     * Not synchronized itself, but stop(), completeConfig() and the non-resumable path of
     * reportError() all call it while holding the task monitor. Pending step messages are removed
     * before the looper quits, so no new step can begin after this call.
     */
    @Override
    public void release() {
        if (handler != null) {
            handler.removeMessages(MSG_REQUIRE_PROCEED);
            handler.removeMessages(MSG_RETRY_CURRENT_STEP);
            handler.getLooper().quit();
        }
        if (deviceChannel != null) {
            deviceChannel.close();
        }
        if (deviceFinder != null) {
            deviceFinder.cancel();
        }
        super.release();
    }

    /**
     * 步骤入口类
     */
    public class ApConfigStep extends DeviceConfigStep {

        /**
         * Counts down inside canRetry(). A starting value of 2 allows two automatic retries before
         * the step falls back to reporting an error.
         */
        public int retriesLeft;
        public ApConfigStep nextStep;

        /**
         * Set by a failing step just before a resumable reportError(). When it is null, resume()
         * treats the step as passed and moves on.
         */
        public ConditionalAction retryCondition;

        /**
         * Step number and total start at 0 and are filled in later by assignStepNumbers and
         * setTotalSteps once the whole chain is linked.
         */
        public ApConfigStep(MideaConfigStepName name, int retriesLeft) {
            super(0, 0, name);
            this.retriesLeft = retriesLeft;
            this.mideaDevice = device;
        }

        /**
         * Recursive walk down the chain. Starting from seed 0, the first step gets 1, the next
         * gets 2, and so on; the last step returns its own number, which becomes the total.
         */
        public int assignStepNumbers(int seed) {
            int nextSeed = seed + 1;
            this.step = nextSeed;
            if (nextStep == null) {
                return nextSeed;
            }
            return nextStep.assignStepNumbers(nextSeed);
        }

        /**
         * Reached only from MSG_RETRY_CURRENT_STEP after resume(). With no condition the step
         * counts as succeeded. Otherwise the condition is tested, and its listener decides whether
         * to advance, re-run part of the step, or report again.
         */
        public void proceed() {
            if (retryCondition == null) {
                onStepSuccess();
            } else {
                retryCondition.dispatch();
            }
        }

        /**
         * Pushes the same total down the whole chain from the head, so this must be called on the
         * first step to cover every step.
         */
        public void setTotalSteps(int totalSteps) {
            this.total = totalSteps;
            if (nextStep != null) {
                nextStep.setTotalSteps(totalSteps);
            }
        }

        /**
         * Trace for a budget of 2: calls return true (1 left), true (0 left), then false, and the
         * counter stays at 0. A budget of 0 returns false on the very first call.
         */
        public boolean canRetry() {
            retriesLeft--;
            if (retriesLeft < 0) {
                retriesLeft = 0;
                return false;
            }
            return true;
        }

        /**
         * May be called from channel, request or finder threads. It only posts the next step, so
         * the next step always runs on the config thread. Locking the task monitor orders it
         * against stop() and reportError().
         */
        public void onStepSuccess() {
            synchronized (DeviceApConfigTask.this) {
                Logger2.info(TAG, "Ap config step " + getStepName() + " success");
                // The last step has no successor, so its success finishes the whole task instead
                // of posting another message.
                if (null == nextStep) {
                    completeConfig();
                } else {
                    Message msg = handler.obtainMessage(MSG_REQUIRE_PROCEED, nextStep);
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        public String toString() {
            return "ApConfigStep{" +
                    "step=" + step +
                    ", total=" + total +
                    ", stepName=" + stepName +
                    '}';
        }
    }

    /**
     * 配网失败后恢复时检查的条件，满足时回调成功，否则回调错误
     */
    public abstract class ConditionalAction {

        /**
         * dispatch() calls this listener without a null check, so it must be set before resume()
         * can reach dispatch(). Every creation site in this file sets it right after construction.
         */
        public ConfigCallback listener;

        public void setListener(ConfigCallback listener) {
            this.listener = listener;
        }

        public abstract boolean matches();

        /**
         * matches() is evaluated on the calling thread, and the outcome is posted as a Runnable.
         * Posted runnables bypass BaseStepHandler's state filter, so the listener runs even if the
         * state changed in between. The mismatch branch uses the same error code for every step.
         */
        public final void dispatch() {
            if (matches()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new MideaErrorMessage(ErrorCodes.ErrorCode2.RECONNECT_ROUTER_FAILED));
                    }
                });
            }
        }
    }

    /**
     * A resume condition that passes when the phone is currently connected to the target network,
     * either by exact name or by prefix when the name ends in the wildcard suffix.
     */
    public class SsidMatchAction extends ConditionalAction {

        public final String targetSsid;

        public SsidMatchAction(String targetSsid) {
            this.targetSsid = targetSsid;
        }

        @Override
        public boolean matches() {
            WifiInfo curWifiInfo = wifiConnector.getConnectionInfo();
            // With no current connection, or an empty SSID, the condition fails and the step is
            // reported again as resumable.
            if (null == curWifiInfo || TextUtils.isEmpty(curWifiInfo.getSSID())) {
                return false;
            }
            // Both names are normalized and lowercased, so the comparison ignores surrounding
            // quotes that normalizeSsid may strip as well as letter case.
            String connectedSsid = DeviceTypeUtils.normalizeSsid(curWifiInfo.getSSID()).toLowerCase();
            String targetSsidStr = DeviceTypeUtils.normalizeSsid(targetSsid).toLowerCase();
            // A name ending in "xxxx" is matched by the prefix up to and including its last
            // underscore. For example, "dev_ab_xxxx" gives the prefix "dev_ab_", which matches
            // "dev_ab_9f3c". With no underscore, lastIndexOf returns -1 and the prefix is empty,
            // so any connected SSID matches.
            if (targetSsidStr.endsWith("xxxx")) {
                String prefix = targetSsidStr.substring(0, targetSsidStr.lastIndexOf("_") + 1);
                return connectedSsid.startsWith(prefix);
            } else {
                return connectedSsid.equals(targetSsidStr);
            }
        }
    }

    /**
     * Handles both message kinds for the whole task. It runs the four steps before the device is
     * found itself and hands every later step to the fallback callback installed by
     * findDeviceInAp.
     */
    public class BaseStepHandler implements Handler.Callback {

        /**
         * Null until findDeviceInAp has seen the device's UDP version. A later-step message that
         * arrives before then hits the IllegalStateException in the default branch.
         */
        public Handler.Callback fallbackCallback;

        @Override
        public boolean handleMessage(Message msg) {
            // After stop(), completion or an error, messages still queued are consumed here and
            // ignored rather than run.
            if (!getStateOnMessage().isCurrent()) {
                return true;
            }

            switch (msg.what) {
                case MSG_REQUIRE_PROCEED:

                    // set current step and notify change to caller.
                    currentStep = (ApConfigStep) msg.obj;
                    // Progress is reported before the step body runs, so the caller sees a step as
                    // started even if it fails immediately afterward.
                    notifyStepUpdate(currentStep);

                    switch (currentStep.getStepName()) {
                        case ENABLE_WIFI:
                            enableWifi();
                            break;
                        case CONNECT_ROUTER:
                            // When the SDK is configured not to check the router password, the
                            // step succeeds without touching Wi-Fi. routerBSSID and the random
                            // code then stay as start() set them.
                            if (MideaSDK.getInstance().isNeedCheckRouterPassword()) {
                                connectRouter();
                            } else {
                                currentStep.onStepSuccess();
                            }
                            break;
                        case CONNECT_DEVICE_AP:
                            connectDeviceAp();
                            break;
                        case FIND_DEVICE_IN_AP:
                            findDeviceInAp();
                            break;

                        // Every step after FIND_DEVICE_IN_AP lands here. The result of the handler
                        // chosen by UDP version is returned as this handler's result.
                        default:
                            if (null == fallbackCallback) {
                                throw new IllegalStateException();
                            }

                            return fallbackCallback.handleMessage(msg);
                    }

                    break;

                case MSG_RETRY_CURRENT_STEP:
                    // The state is checked again because a stop() could arrive between resume()
                    // posting this message and the handler processing it.
                    if (getStateOnRetrySignal().isCurrent()) {
                        currentStep.proceed();
                    }
                    break;
            }

            return true;
        }

        public void setFallbackCallback(Handler.Callback callback) {
            this.fallbackCallback = callback;
        }

        /**
         * Wi-Fi that is already on passes at once. Otherwise WifiEnabler waits up to 5000 ms, and
         * any non-zero result produces a resumable timeout error whose condition on resume is
         * simply that Wi-Fi has been turned on.
         */
        public void enableWifi() {
            if (!getConnectorForWifiEnabled().isEnabled()) {
                if (new WifiEnabler(getAppContext()).setTimeout(5000).enable().intValue() != 0) {

                    // The enable attempt blocks, so the state is checked afterward; a stop during
                    // the wait suppresses the error report.
                    if (getStateAfterEnableWifi().isCurrent()) {
                        Logger2.info(TAG, "Enable WiFi failed");
                        final MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ErrorCode2.ENABLE_WIFI_TIMEOUT,
                                "Enable wifi timeout");
                        final ConditionalAction retry = new ConditionalAction() {
                            @Override
                            public boolean matches() {
                                return getConnectorForEnableWifiRetry().isEnabled();
                            }
                        };
                        retry.setListener(new ConfigCallback() {
                            @Override
                            public void onSuccess() {
                                if (getStateOnEnableWifiComplete().isCurrent()) {
                                    currentStep.onStepSuccess();
                                }
                            }

                            @Override
                            public void onError(MideaErrorMessage errorMessage) {
                                if (getStateOnEnableWifiError().isCurrent()) {
                                    reportError(error, true);
                                }
                            }
                        });

                        currentStep.retryCondition = retry;
                        // If Wi-Fi is still off at resume time, the listener reports this same
                        // error again and the task goes back to waiting.
                        reportError(error, true);
                    }
                    return;

                } else if (!getStateBeforeEnableWifi().isCurrent()) {
                    return;
                }
            }

            currentStep.onStepSuccess();
        }

        /**
         * An empty security string, or one containing "eap", ends the task with a non-resumable
         * error before any connect attempt is made.
         */
        public void connectRouter() {
            if (TextUtils.isEmpty(configParams.routerSecurityParams)
                    || configParams.routerSecurityParams.toLowerCase().contains("eap")) {

                Logger2.error(TAG, "Router security type unsupported: " + configParams.routerSecurityParams);
                final MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ErrorCode2.ROUTER_SECURITY_UNSUPPORTED,
                        "Router security type unsupported", null);
                reportError(error, false);
                return;
            }

            if (getStateBeforeRouterConnect().isCurrent()) {
                // The connect call returns its result code directly, so this step blocks the
                // config thread until joining the router succeeds, fails or times out.
                int result = getConnectorForRouterConnect().connect(configParams.routerSSID, configParams.routerSecurityParams, configParams.routerPassword, null);

                if (!getStateAfterRouterConnect().isCurrent()) {
                    return;
                }

                if (0 == result) {

                    final WifiInfo wifiInfo = getConnectorForRouterInfoInCheck().getConnectionInfo();
                    // routerBSSID keeps its configured value when there is no WifiInfo or its
                    // BSSID is empty.
                    final String bssid = null != wifiInfo ? wifiInfo.getBSSID() : null;
                    if (!TextUtils.isEmpty(bssid)) {
                        configParams.routerBSSID = bssid;
                    }

                    // Regenerated after every successful connect so the code reflects the BSSID
                    // actually joined. At this point the password is never null because start()
                    // normalized it.
                    configParams.setRandomCodeArray(RandomCodeGenerator.getInstance().generate(configParams.routerBSSID, configParams.routerPassword));
                    currentStep.onStepSuccess();

                } else {

                    // deal with exception
                    final ConditionalAction retry = new SsidMatchAction(configParams.routerSSID);
                    retry.setListener(new ConfigCallback() {
                        @Override
                        public void onSuccess() {
                            final WifiInfo wifiInfo = getConnectorForRouterInfoRunInCheck().getConnectionInfo();
                            final String bssid = null != wifiInfo ? wifiInfo.getBSSID() : null;
                            if (!TextUtils.isEmpty(bssid)) {
                                configParams.routerBSSID = bssid;
                            }
                            currentStep.onStepSuccess();
                        }

                        @Override
                        public void onError(MideaErrorMessage errorMessage) {
                            reportError(errorMessage, true);
                        }
                    });

                    // Result -3 (wrong password) is final and sets no retry condition. Result -2
                    // (timeout) and any other non-zero result are resumable: on resume the step
                    // passes if the phone has meanwhile joined routerSSID by hand.
                    if (-3 == result) {
                        final MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ErrorCode2.ROUTER_PASSWORD_WRONG,
                                "Router password wrong", null);
                        reportError(error, false);
                    } else if (-2 == result) {
                        currentStep.retryCondition = retry;
                        final MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ErrorCode2.ROUTER_CONNECT_TIMEOUT,
                                "Router connect timeout", null);
                        reportError(error, true);
                    } else {
                        currentStep.retryCondition = retry;
                        final MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ErrorCode2.ROUTER_CONNECT_FAILED,
                                "Router connect failed", null);
                        reportError(error, true);
                    }
                }
            }
        }

        public void connectDeviceAp() {
            // A wildcard device SSID cannot be joined directly, so this branch makes no connect
            // attempt. It reports a resumable error straight away, and the user's manual join is
            // checked on resume.
            if (configParams.deviceSSID.endsWith("xxxx")) {
                Logger2.info(TAG, "device ap is endwith xxxx");
                // 设备 SSID 以 xxxx 结尾时，等待手机连上前缀匹配的热点后，记录实际的 SSID
                final ConditionalAction retry = new SsidMatchAction(configParams.deviceSSID);
                retry.setListener(new ConfigCallback() {
                    @Override
                    public void onSuccess() {
                        WifiManager wifiManager = (WifiManager) getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo info = wifiManager.getConnectionInfo();
                        String ssid = info.getSSID();
                        // Android's WifiInfo.getSSID returns UTF-8 names wrapped in double quotes,
                        // so the quotes are removed before the name is stored.
                        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }
                        // Storing the concrete name means later steps (the AP scan filter and
                        // every device-AP reconnect) use the real hotspot rather than the
                        // wildcard.
                        configParams.deviceSSID = ssid;
                        currentStep.onStepSuccess();
                    }

                    @Override
                    public void onError(MideaErrorMessage errorMessage) {
                        reportError(errorMessage, true);
                    }
                });
                currentStep.retryCondition = retry;

                final MideaErrorMessage error = new MideaErrorMessage(ErrorCodes.ErrorCode2.DEVICE_AP_CONNECT_FAILED,
                        "MideaDevice ap connect failed", null);
                reportError(error, true);
                return;
            } else {

                // Joins the device's hotspot with the device-side credentials, blocking until
                // there is a result code.
                int result = getConnectorForDevicePasswordConnect().connect(configParams.deviceSSID, configParams.deviceSecurityParams, configParams.devicePassword, null);
                if (!getStateAfterApConnect().isCurrent()) {
                    return;
                }

                if (0 == result) {
                    currentStep.onStepSuccess();

                } else {
                    // deal with exception
                    final ConditionalAction retry = new SsidMatchAction(configParams.deviceSSID);
                    retry.setListener(new ConfigCallback() {
                        @Override
                        public void onSuccess() {
                            currentStep.onStepSuccess();
                        }

                        @Override
                        public void onError(MideaErrorMessage errorMessage) {
                            reportError(errorMessage, true);
                        }
                    });

                    // All three failure codes are resumable with the same SSID condition. They
                    // differ only in the error code passed to the caller.
                    final MideaErrorMessage error;
                    if (-3 == result) {
                        currentStep.retryCondition = retry;
                        error = new MideaErrorMessage(ErrorCodes.ErrorCode2.DEVICE_AP_PASSWORD_WRONG,
                                "MideaDevice ap password wrong", null);
                    } else if (-2 == result) {
                        currentStep.retryCondition = retry;
                        error = new MideaErrorMessage(ErrorCodes.ErrorCode2.DEVICE_AP_CONNECT_TIMEOUT,
                                "MideaDevice ap connect timeout", null);
                    } else {
                        currentStep.retryCondition = retry;
                        error = new MideaErrorMessage(ErrorCodes.ErrorCode2.DEVICE_AP_CONNECT_FAILED,
                                "MideaDevice ap connect failed", null);
                    }

                    reportError(error, true);
                }
            }

        }

        /**
         * Looks for the device's broadcast on its AP with looped scanning for up to 30 seconds,
         * accepting only replies whose SSID equals the configured one, ignoring case. The result
         * fills in the device object and picks the step handler for the remaining steps.
         */
        public void findDeviceInAp() {
            final DeviceFindTask finder = new DeviceFindTask();
            finder.setContext(
                    getAppContext())
                    .setTimeout(30 * 1000)
                    .setFilter(new DeviceFindTask.ScanFilter2() {
                        @Override
                        public boolean accept(DeviceScanResult result) {
                            return configParams.deviceSSID.equalsIgnoreCase(result.getDeviceSSID());
                        }
                    })
                    .setLoopScan(true);

            // The receive port is opened before the finder runs so replies are not missed. Both
            // the result and the error callbacks close it again.
            DeviceBroadcastManager.getInstance().startListenReceivePort();
            finder.setCallback(new MideaDataCallback() {
                @Override
                public void onComplete(Object result) {
                    onScanResult((DeviceScanResult) result);
                }

                public void onScanResult(final DeviceScanResult result) {
                    if (getStateOnFindDeviceInApResult().isCurrent()) {
                        DeviceBroadcastManager.getInstance().stopListenReceivePort();

                        // Kept so that later steps can dial the device's IP and port and read its
                        // extra-capability flags.
                        scanResult = result;
                        device.setUdpVersion(result.getUdpVersion());
                        device.setDeviceSN(result.getDeviceSN());
                        device.setDeviceID(result.getDeviceID());
                        device.setDeviceSSID(result.getDeviceSSID());
                        // A type of 0 in the broadcast leaves the type unset here. It is filled
                        // later from the A0 query or from the router-phase scan.
                        if (0 != result.getDeviceType()) {
                            device.setDeviceType(CodecUtils.encodeType(result.getDeviceType()));
                        }
                        device.setDeviceSubtype(Short.toString(result.getDeviceSubType()));

                        // Versions 2 and 3 select TcpStepHandler and versions 0 and 1 select
                        // NormalStepHandler; for example, version 3 goes to TCP, while version 5
                        // ends the task with a non-resumable protocol error.
                        if (2 == result.getUdpVersion() || 3 == result.getUdpVersion()) {
                            Logger2.info(TAG, "MideaDevice ap configuration type is third and four generation!");
                            setFallbackCallback(new TcpStepHandler());
                            currentStep.onStepSuccess();

                        } else if (0 != result.getUdpVersion() && 1 != result.getUdpVersion()) {
                            MideaErrorMessage error = new MideaErrorMessage(
                                    ErrorCodes.ErrorCode2.PROTOCOL_VERSION_UNSUPPORTED, "Ap config protocol version not support", null);
                            reportError(error, false);

                        } else {
                            Logger2.info(TAG, "MideaDevice ap configuration type is normal!");
                            setFallbackCallback(new NormalStepHandler());
                            currentStep.onStepSuccess();
                        }

                    }
                    // The module's last error is forwarded to the caller whenever the broadcast
                    // carries a non-zero error code and supports reporting it. This does not
                    // depend on the state check above, so it can fire even after the task has
                    // stopped.
                    if (result.isEnableExtra() && result.isSupportExtraLastErrorCode() && result.getErrorCode() != 0) {
                        backgroundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getProgressCallback() != null) {
                                    Map<String, Object> extraMap = device.getMap();
                                    extraMap.put("wifiinfo", WifiInfoUtils.getWifiInfo());
                                    ErrorInfo errorinfo = new ErrorInfo();
                                    errorinfo.setErrorType(ErrorType.MODULE);
                                    errorinfo.setErrorCode(result.getErrorCode());
                                    errorinfo.setMsg("module report error");

                                    getProgressCallback().onLastErrorReport(result.getDeviceSN(),
                                            result.getTimeStamp(), errorinfo, extraMap);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(MideaErrorMessage errorMessage) {
                    if (getStateOnFindDeviceInApError().isCurrent()) {

                        DeviceBroadcastManager.getInstance().stopListenReceivePort();

                        // With budget left, the phone rejoins the device AP and scans again on the
                        // config thread; the same finder instance is run again. Once two retries
                        // are used, a resumable error is reported, and on resume the scan is rerun
                        // if the phone is back on the device AP.
                        if (currentStep.canRetry()) {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger2.error(TAG, "Find device in AP timeout,retry it!");
                                    getConnectorForFindDeviceRetry().connect(
                                            configParams.deviceSSID, configParams.deviceSecurityParams, configParams.devicePassword, null);
                                    finder.run();
                                }
                            });

                        } else {
                            final ConditionalAction retry = new SsidMatchAction(configParams.deviceSSID);
                            retry.setListener(new ConfigCallback() {
                                @Override
                                public void onSuccess() {
                                    finder.run();
                                }

                                @Override
                                public void onError(MideaErrorMessage errorMessage) {
                                    reportError(errorMessage, true);
                                }
                            });
                            currentStep.retryCondition = retry;

                            final MideaErrorMessage error = new MideaErrorMessage(
                                    ErrorCodes.ErrorCode2.FIND_DEVICE_IN_AP_TIMEOUT, "Find device in AP timeout!", null);
                            reportError(error, true);
                        }
                    }
                }
            });

            finder.run();
        }
    }

    /**
     * The handler for UDP versions 0 and 1. It dispatches on the current step's name rather than
     * msg.what, and step names it does not list are consumed without any action.
     */
    public class NormalStepHandler extends BaseStepHandler {

        @Override
        public boolean handleMessage(Message msg) {
            switch (currentStep.getStepName()) {
                case CONNECT_DEVICE:
                    connectDevice();
                    break;

                case WRITE_DEVICE_ID:
                    writeDeviceId();
                    break;

                case GET_DEVICE_BASIC_INFO:
                    queryDeviceInfo();
                    break;

                case WRITE_WIFI_CONFIGURATION:
                    writeWifiConfig();
                    break;

                case SWITCH_STA:
                    switchApToSta();
                    break;

                case RECONNECT_ROUTER:
                    reconnectRouter();
                    break;

                case FIND_DEVICE_IN_ROUTER:
                    findDeviceInRouter();
                    break;

            }
            return true;
        }

        /**
         * Opens a fresh channel to the address from scanResult. On success the channel becomes
         * deviceChannel and the step advances. On failure it makes up to two automatic retries,
         * each pausing 1.5 seconds and rejoining the device AP, and then reports a resumable error
         * whose condition retries the connection.
         */
        public void connectDevice() {
            DeviceChannel2 channel = new DeviceChannel2(device.getDeviceSN(), device.getDeviceID());
            // Automatic reconnect is turned off so that a failure reaches onConnectFailed, where
            // the step's own retry budget is counted.
            channel.setAutoReconnect(false);
            channel.addListener(new DeviceChannel2.ChannelListener() {
                @Override
                public void onConnected(DeviceChannel2 channel) {
                    if (getStateAwaitingChannel().isCurrent()) {
                        Logger2.info(TAG, "Connect device success!");

                        deviceChannel = channel;
                        // The listener is removed so later events on the stored channel cannot
                        // advance the step a second time.
                        deviceChannel.removeListener(this);
                        // connect device success,go to next step
                        currentStep.onStepSuccess();
                    }
                }

                @Override
                public void onConnectFailed(DeviceChannel2 channel, int errorCode) {

                    if (getStateOnChannelFailure().isCurrent()) {

                        // This channel is abandoned after a failure; each retry builds a new
                        // channel with its own listener.
                        channel.removeListener(this);
                        if (currentStep.canRetry()) {
                            Logger2.error(TAG, "Connect device failed,retry it!");
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (getStateBeforeConnectRetry().isCurrent()) {
                                getConnectorForDeviceRetry().connect(configParams.deviceSSID,
                                        configParams.deviceSecurityParams, configParams.devicePassword, null);
                                connectDevice();
                            }
                        } else {
                            final ConditionalAction retry = new SsidMatchAction(configParams.deviceSSID);
                            retry.setListener(new ConfigCallback() {
                                @Override
                                public void onSuccess() {
                                    connectDevice();
                                }

                                @Override
                                public void onError(MideaErrorMessage errorMessage) {
                                    reportError(errorMessage, true);
                                }
                            });
                            currentStep.retryCondition = retry;

                            MideaErrorMessage error;
                            // Error code -2 from the channel is reported as a connection
                            // exception; any other code is reported as a plain connection failure.
                            if (-2 == errorCode) {
                                Logger2.warn(TAG, "Connect device exception!");
                                error = new MideaErrorMessage(ErrorCodes.ErrorCode2.DEVICE_CONNECT_EXCEPTION, "MideaDevice connect exception!", null);
                            } else {
                                Logger2.warn(TAG, "Connect device failed!");
                                error = new MideaErrorMessage(ErrorCodes.ErrorCode2.DEVICE_CONNECT_FAILED, "MideaDevice connect failed!", null);
                            }
                            reportError(error, true);
                        }
                    }
                }

                @Override
                public void onDisconnected(DeviceChannel2 channel) {
                    Logger2.debug(TAG, "disconnected devicechannel=" + channel.getAddress());
                }
            });
            channel.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
        }

        /**
         * The device ID counts as missing when it is empty, "000000000000" or "0"; only then is a
         * new ID written. Otherwise the step passes at once. Before sending, a connected channel
         * is ensured through a blocking reconnect.
         */
        public void writeDeviceId() {
            if (TextUtils.isEmpty(device.getDeviceID()) || "000000000000".equals(device.getDeviceID()) || "0".equals(device.getDeviceID())) {
                Logger2.info(TAG, "Device id is empty,need write");
                if (null == getDeviceChannel() || !getDeviceChannel().isConnected()) {
                    Logger2.info(TAG, "Device channel not connected");
                    // If the channel cannot be connected, the phone rejoins the device AP and the
                    // method recurses while the budget lasts. When the budget is spent, the task
                    // ends with a non-resumable IO error.
                    if (!awaitLocalConnection()) {
                        if (currentStep.canRetry()) {
                            Logger2.info(TAG, "Write device ID failed ,retry it!");
                            getConnectorForWriteIdRetry().connect(configParams.deviceSSID,
                                    configParams.deviceSecurityParams, configParams.devicePassword, null);
                            writeDeviceId();
                        } else {
                            Logger2.info(TAG, "Write device ID failed");
                            final MideaErrorMessage error = new MideaErrorMessage(
                                    ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_IO_EXCEPTION, "Write device id IO Exception", null);
                            reportError(error, false);
                        }

                        return;
                    } else if (!getStateBeforeDeviceIdWrite().isCurrent()) {
                        Logger2.info(TAG, "Device state not running.");
                        return;
                    }
                }

                // The new ID is built from the serial number and the device type. The request is
                // sent to the old ID with a six-second timeout and requires a reply, which is
                // parsed as a DeviceIdResponse.
                final DeviceIdPacket deviceIdPacket = new DeviceIdPacket(
                        device.getDeviceSN(),
                        DeviceTypeUtils.buildDeviceId(device.getDeviceSN(),device.getDeviceType()));
                final Request2 request = new Request2(device.getDeviceID(), (short) 0x0043,
                        (short) 0x8043, deviceIdPacket.toBytes());
                request.setProtocol(getDeviceChannel());
                request.setHighPriority(true);
                request.setNeedResponse(true);
                request.setAutoConnect(true);
                request.setTimeout(6 * 1000);
                request.setParser(new ReflectiveDecoder(DeviceIdResponse.class));
                request.execute2(null, new ResponseCallback() {
                    @Override
                    public void onComplete(Request2 sent, final Result2 result) {
                        // The state is checked on the request's callback thread and again inside
                        // the posted Runnable, because a stop can happen between the two and
                        // posted Runnables bypass the handler's message filter.
                        if (getStateOnWriteIdResponse().isCurrent()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (getStateOnWriteIdRun().isCurrent()) {
                                        int errorCode = result.getCode();
                                        if (0 == errorCode) {
                                            DeviceIdResponse deviceIdResponse = (DeviceIdResponse) result.getData();
                                            String deviceId = deviceIdResponse.getDeviceId();
                                            Logger2.info(TAG, "Write device id success: " + deviceId);
                                            // A returned ID exactly 12 characters long is
                                            // re-encoded by CodecUtils before it is stored; any
                                            // other length is stored as it is.
                                            if (deviceId.length() == 12) {
                                                deviceId = CodecUtils.encodeDeviceId(deviceId);
                                            }
                                            device.setDeviceID(deviceId);
                                            // The channel is given the new ID as well, so later
                                            // requests addressed by device.getDeviceID() match the
                                            // channel.
                                            getDeviceChannel().setDeviceId(deviceId);
                                            currentStep.onStepSuccess();

                                        } else {
                                            final MideaErrorMessage error;
                                            // Result codes map as follows: 1 means an illegal
                                            // datagram, 2 an IO error, 3 a timeout, and 4 an
                                            // illegal response. Codes 2 and 3 rejoin the device AP
                                            // and resend while the budget lasts; every error here
                                            // is non-resumable.
                                            if (1 == errorCode) {
                                                error = new MideaErrorMessage(ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_DATAGRAM_ILLEGAL,
                                                        "Write device id datagram illegal", null);
                                            } else if (2 == errorCode) {
                                                if (currentStep.canRetry()) {
                                                    Logger2.info(TAG, "Write device id socket failed ,retry it!");
                                                    getConnectorForWriteIdSocketRetry().connect(configParams.deviceSSID, configParams.deviceSecurityParams, configParams.devicePassword, null);
                                                    writeDeviceId();
                                                    return;
                                                }
                                                error = new MideaErrorMessage(
                                                        ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_IO_EXCEPTION, "Write device id IO Exception", null);
                                            } else if (3 == errorCode) {
                                                if (currentStep.canRetry()) {
                                                    getConnectorForWriteIdTimeoutRetry().connect(configParams.deviceSSID, configParams.deviceSecurityParams, configParams.devicePassword, null);
                                                    writeDeviceId();
                                                    Logger2.info(TAG, "Write device id failed ,retry it!");
                                                    return;
                                                }
                                                error = new MideaErrorMessage(ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_TIMEOUT,
                                                        "Write device id timeout", null);
                                            } else if (4 == errorCode) {
                                                error = new MideaErrorMessage(ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_RESPONSE_ILLEGAL,
                                                        "Write device id response illegal", null);
                                            } else {
                                                error = new MideaErrorMessage(ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_FAILED,
                                                        "Write device id failed", null);
                                            }
                                            reportError(error, false);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                Logger2.info(TAG, "No need to write device: " + device.getDeviceID());
                currentStep.onStepSuccess();
            }
        }

        /**
         * Queries the device's A0 basic info over the channel to learn its type and subtype,
         * reconnecting first if needed. The reply is handled on the config thread after two state
         * checks.
         */
        public void queryDeviceInfo() {
            if (!getStateBeforeQueryA0().isCurrent()) {
                return;
            }

            if (null == getDeviceChannel() || !getDeviceChannel().isConnected()) {
                if (!awaitLocalConnection()) {
                    if (!getStateAfterConnectQueryA0().isCurrent()) {
                        return;
                    }
                    if (currentStep.canRetry()) {
                        Logger2.info(TAG, "Query A0 failed ,retry it!");
                        getConnectorForQueryA0Retry().connect(configParams.deviceSSID,
                                configParams.deviceSecurityParams, configParams.devicePassword, null);
                        queryDeviceInfo();
                    } else {
                        Logger2.info(TAG, "Get dev basic info failed as connect device failed........");
                        final MideaErrorMessage error = new MideaErrorMessage(
                                ErrorCodes.ErrorCode2.QUERY_A0_IO_EXCEPTION, "Get device A0 IO Exception", null);
                        reportError(error, false);
                    }
                    return;

                } else if (!getStateAfterQueryA0Connect().isCurrent()) {
                    return;
                }
            }

            // The query uses the broadcast type, a fresh sequence number from ByteUtils2, and a
            // 19-byte all-zero body, and it waits up to ten seconds for a reply.
            QueryA0Packet packet = new QueryA0Packet(
                    scanResult.getDeviceType(),
                    ByteUtils2.nextSequence(),
                    (byte) 0xA0,
                    new byte[19]);

            Request2 request = new Request2();
            request.setAddress(device.getDeviceID()).setCommand((short) 0x20);
            request.setFlags((short) 0x8020);
            request.setTimeout(10 * 1000).setAutoConnect(true).setNeedResponse(true);
            request.setHighPriority(true).setPayload(packet.toBytes());
            request.setProtocol(getDeviceChannel());

            request.setParser(new ReflectiveDecoder(QueryA0Response.class));
            request.execute2(null, new ResponseCallback() {
                @Override
                public void onComplete(Request2 sent, final Result2 result) {
                    if (getStateOnQueryA0Response().isCurrent()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getStateOnQueryA0Run().isCurrent()) {
                                    String log;

                                    int errorCode = result.getCode();
                                    if (0 == errorCode) {
                                        QueryA0Response queryA0Response = (QueryA0Response) result.getData();

                                        String deviceType = CodecUtils.encodeType(queryA0Response.getDeviceType());
                                        short deviceSubType = queryA0Response.getSubtype();

                                        // When a type can be read from the SSID, it takes
                                        // precedence over the A0 reply after its "0x" is removed.
                                        // If the two differ when compared ignoring case, the SSID
                                        // type is kept; otherwise the A0 type is used.
                                        String oldDeviceType = DeviceTypeUtils.typeFromSsid(device.getDeviceSSID());
                                        if(!TextUtils.isEmpty(oldDeviceType)){
                                            oldDeviceType = oldDeviceType.replace("0x","");
                                            if(!TextUtils.isEmpty(oldDeviceType) && !oldDeviceType.equalsIgnoreCase(deviceType)){
                                                deviceType = oldDeviceType;
                                            }
                                        }

                                        //设备A0查询的品类，已SSID广播解析出来的品类为准
                                        device.setDeviceType(deviceType);
                                        device.setDeviceSubtype(Short.toString(deviceSubType));
                                        log = String.format("Get device a0 info success, device type: %s subType: %s",
                                                device.getDeviceType(), device.getDeviceSubtype());

                                    } else {

                                        MideaErrorMessage error;
                                        if (1 == errorCode) {
                                            error = new MideaErrorMessage(
                                                    ErrorCodes.ErrorCode2.QUERY_A0_DATAGRAM_ILLEGAL, "Query A0 datagram illegal", null);
                                            reportError(error, false);
                                            return;

                                        } else if (2 == errorCode) {
                                            if (currentStep.canRetry()) {
                                                Logger2.info(TAG, "Get device a0 info failed ,retry it!");
                                                getConnectorForQueryA0SocketRetry().connect(
                                                        configParams.deviceSSID, configParams.deviceSecurityParams, configParams.devicePassword, null);
                                                queryDeviceInfo();
                                                return;
                                            }

                                            error = new MideaErrorMessage(
                                                    ErrorCodes.ErrorCode2.QUERY_A0_IO_EXCEPTION, "Query A0 IO Exception", null);
                                            reportError(error, false);
                                            return;

                                        } else if (3 == errorCode) {

                                            // Result code 3 is not treated as a failure here. The
                                            // subtype becomes "0", the type stays whatever was
                                            // already known, and the step advances.
                                            device.setDeviceSubtype("0");
                                            log = String.format("Get device a0 info success, device type: %s subType: %s",
                                                    device.getDeviceType(), device.getDeviceSubtype());
                                        } else {
                                            if (4 == errorCode) {
                                                Logger2.info(TAG, "Get device a0 info failed as response result illegal");
                                                error = new MideaErrorMessage(
                                                        ErrorCodes.ErrorCode2.QUERY_A0_RESPONSE_ILLEGAL, "Query A0 response illegal", null);

                                            } else {
                                                error = new MideaErrorMessage(
                                                        ErrorCodes.ErrorCode2.QUERY_A0_FAILED, "Query A0 failed", null);
                                            }

                                            reportError(error, false);
                                            return;
                                        }
                                    }

                                    Logger2.info(TAG, log);

                                    currentStep.onStepSuccess();
                                }
                            }
                        });
                    }
                }
            });

        }

        /**
         * Sends the router SSID, password and security byte to the device, and succeeds only when
         * both the transport result and the device's own errorCode are 0.
         */
        public void writeWifiConfig() {

            if (!getStateBeforeWriteWifi().isCurrent()) {
                return;
            }

            if (null == getDeviceChannel() || !getDeviceChannel().isConnected()) {
                if (!awaitLocalConnection()) {
                    if (!getStateAfterWriteWifiConnect().isCurrent()) {
                        return;
                    }

                    if (currentStep.canRetry()) {
                        Logger2.info(TAG, "Write wifi configuration failed ,retry it!");
                        getConnectorForWriteWifiRetry().connect(configParams.deviceSSID,
                                configParams.deviceSecurityParams, configParams.devicePassword, null);
                        writeWifiConfig();
                    } else {
                        final MideaErrorMessage error = new MideaErrorMessage(
                                ErrorCodes.ErrorCode2.WRITE_WIFI_IO_EXCEPTION, "Write wifi configuration IO Exception", null);
                        reportError(error, false);
                    }
                    return;

                } else if (!getStateAfterWriteWifiConnectCheck().isCurrent()) {
                    return;
                }

            }

            // The security byte comes from parseSecurityType; for example, the string
            // "[WPA2-PSK-CCMP]" gives 2.
            byte securityType = getSecurityType(configParams.routerSecurityParams);
            RouterConnectPacket packet = new RouterConnectPacket(configParams.routerSSID, configParams.routerPassword, securityType);
            Request2 request = new Request2(device.getDeviceID(), (short) 0x0068, (short) 0x8068, packet.toBytes());
            request.setParser(new ReflectiveDecoder(RouterConnectResponse.class));
            request.setProtocol(getDeviceChannel());
            request.setHighPriority(true);

            request.execute2(null, new ResponseCallback() {
                @Override
                public void onComplete(final Request2 sent, final Result2 result) {
                    if (getStateOnWriteWifiResponse().isCurrent()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getStateOnWriteWifiRun().isCurrent()) {
                                    int errorCode = result.getCode();
                                    final MideaErrorMessage error;
                                    if (0 == errorCode) {
                                        RouterConnectResponse response = (RouterConnectResponse) result.getData();
                                        // The transport succeeded, but the device rejected the
                                        // configuration; this ends the task with a non-resumable
                                        // error.
                                        if (0 == response.errorCode) {
                                            Logger2.info(TAG, "Write wifi configuration success!");
                                            currentStep.onStepSuccess();
                                            return;
                                        }

                                        error = new MideaErrorMessage(ErrorCodes.ErrorCode2.WRITE_WIFI_FAILED,
                                                "Write wifi configuration return error", null);

                                    } else if (1 == errorCode) {
                                        error = new MideaErrorMessage(ErrorCodes.ErrorCode2.WRITE_WIFI_DATAGRAM_ILLEGAL,
                                                "Write wifi datagram illegal", null);

                                    } else if (2 == errorCode) {

                                        // Result codes 2 and 3 rejoin the device AP and resend the
                                        // configuration while the step budget lasts. Codes 1 and 4
                                        // and all other codes fail immediately.
                                        if (currentStep.canRetry()) {
                                            Logger2.info(TAG, "Write wifi configuration failed ,retry it!");
                                            getConnectorForWriteWifiSocketRetry().connect(configParams.deviceSSID,
                                                    configParams.deviceSecurityParams, configParams.devicePassword, null);
                                            writeWifiConfig();

                                            return;
                                        }

                                        error = new MideaErrorMessage(ErrorCodes.ErrorCode2.WRITE_WIFI_IO_EXCEPTION,
                                                "Write wifi configuration IO Exception", null);

                                    } else if (3 == errorCode) {

                                        if (currentStep.canRetry()) {
                                            Logger2.info(TAG, "Write wifi configuration failed ,retry it!");
                                            getConnectorForWriteWifiTimeoutRetry().connect(configParams.deviceSSID,
                                                    configParams.deviceSecurityParams, configParams.devicePassword, null);
                                            writeWifiConfig();
                                            return;
                                        }

                                        error = new MideaErrorMessage(ErrorCodes.ErrorCode2.WRITE_WIFI_TIMEOUT,
                                                "Write wifi configuration timeout", null);

                                    } else if (4 == errorCode) {
                                        error = new MideaErrorMessage(ErrorCodes.ErrorCode2.WRITE_WIFI_RESPONSE_ILLEGAL,
                                                "Write wifi configuration response illegal", null);

                                    } else {
                                        error = new MideaErrorMessage(ErrorCodes.ErrorCode2.WRITE_WIFI_FAILED,
                                                "Write wifi configuration failed", null);
                                    }

                                    reportError(error, false);
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Tells the device to leave AP mode, reconnecting the channel first if needed. The request
         * is sent at normal priority, without the explicit timeout or response flags used by the
         * other requests.
         */
        public void switchApToSta() {
            if (!getStateBeforeSwitchSta().isCurrent()) {
                return;
            }

            if (null == getDeviceChannel() || !getDeviceChannel().isConnected()) {
                if (!awaitLocalConnection()) {
                    if (!getStateAfterSwitchStaConnect().isCurrent()) {
                        return;
                    }
                    if (currentStep.canRetry()) {
                        Logger2.info(TAG, "Switch ap to sta failed ,retry it!");
                        getConnectorForSwitchStaRetry().connect(
                                configParams.deviceSSID, configParams.deviceSecurityParams, configParams.devicePassword, null);
                        switchApToSta();
                    } else {
                        final MideaErrorMessage error = new MideaErrorMessage(
                                ErrorCodes.ErrorCode2.SWITCH_STA_IO_EXCEPTION, "Switch ap to sta IO Exception", null);
                        reportError(error, false);
                    }
                    return;

                } else if (!getStateAfterSwitchStaCheck().isCurrent()) {
                    return;
                }
            }

            SwitchStaPacket packet = new SwitchStaPacket();
            Request2 request = new Request2(device.getDeviceID(), (short) 0x0081, (short) 0x8081, packet.toBytes());
            request.setProtocol(getDeviceChannel());
            request.setParser(new ReflectiveDecoder(SwitchStaResponse.class));
            request.setHighPriority(false);
            request.execute2(null, new ResponseCallback() {
                @Override
                public void onComplete(Request2 sent, final Result2 result) {
                    if (getStateOnSwitchStaResponse().isCurrent()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getStateOnSwitchStaRun().isCurrent()) {
                                    int errorCode = result.getCode();
                                    // On a non-zero result, a channel that is no longer connected
                                    // makes the step rejoin the device AP and resend. Only a
                                    // failure while the channel is still connected is reported as
                                    // an IO error.
                                    if (0 == errorCode) {
                                        currentStep.onStepSuccess();

                                    } else if (!getDeviceChannel().isConnected()) {
                                        Logger2.info(TAG, "MideaDevice disconnected,but still do next task");
                                        getConnectorForSwitchStaDisconnect().connect(configParams.deviceSSID,
                                                configParams.deviceSecurityParams, configParams.devicePassword, null);
                                        switchApToSta();
                                    } else {
                                        final MideaErrorMessage error = new MideaErrorMessage(
                                                ErrorCodes.ErrorCode2.SWITCH_STA_IO_EXCEPTION, "Switch ap to sta IO Exception", null);
                                        reportError(error, false);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * The channel to the device is closed before the phone leaves the device AP. The router is
         * then rejoined in a blocking call, and the new BSSID is recorded on success.
         */
        public void reconnectRouter() {
            if (null != getDeviceChannel()) {
                getDeviceChannel().close();
            }

            int result = getConnectorForReconnectRouter().connect(configParams.routerSSID, configParams.routerSecurityParams, configParams.routerPassword, null);
            if (!getStateBeforeReconnectRouter().isCurrent()) {
                return;
            }

            if (0 == result) {
                if (!getStateAfterReconnectRouter().isCurrent()) {
                    return;
                }

                WifiInfo wifiInfo = getConnectorForRouterInfo().getConnectionInfo();
                String bssid = wifiInfo != null ? wifiInfo.getBSSID() : null;
                if (!TextUtils.isEmpty(bssid)) {
                    configParams.routerBSSID = bssid;
                }
                currentStep.onStepSuccess();

            } else {
                final ConditionalAction retry = new SsidMatchAction(configParams.routerSSID);
                retry.setListener(new ConfigCallback() {
                    @Override
                    public void onSuccess() {
                        WifiInfo wifiInfo = getConnectorForRouterInfoRun().getConnectionInfo();
                        String bssid = wifiInfo != null ? wifiInfo.getBSSID() : null;
                        if (!TextUtils.isEmpty(bssid)) {
                            configParams.routerBSSID = bssid;
                        }
                        currentStep.onStepSuccess();
                    }

                    @Override
                    public void onError(MideaErrorMessage errorMessage) {
                        reportError(errorMessage, true);
                    }
                });

                MideaErrorMessage error;
                // Unlike connectRouter, every failure here is resumable, including a wrong
                // password (-3). Each uses the same condition: on resume, the phone is on
                // routerSSID.
                if (-3 == result) {
                    currentStep.retryCondition = retry;
                    error = new MideaErrorMessage(ErrorCodes.ErrorCode2.RECONNECT_ROUTER_PASSWORD_WRONG, "Reconnect router password wrong", null);
                } else if (-2 == result) {
                    currentStep.retryCondition = retry;
                    error = new MideaErrorMessage(ErrorCodes.ErrorCode2.RECONNECT_ROUTER_TIMEOUT, "Reconnect router timeout", null);
                } else {
                    currentStep.retryCondition = retry;
                    error = new MideaErrorMessage(ErrorCodes.ErrorCode2.RECONNECT_ROUTER_FAILED, "Reconnect router connect failed", null);
                }
                reportError(error, true);
            }
        }

        /**
         * Searches the router network for the device by its serial number, passing the random code
         * string to the finder, with a timeout taken from the SDK. A result of any type saves the
         * router credentials and completes the last step.
         */
        public void findDeviceInRouter() {

            deviceFinder = new DeviceFindTask();

            DeviceBroadcastManager.getInstance().startListenReceivePort();
            deviceFinder.setContext(getAppContext())
                    .setDeviceSn(device.getDeviceSN())
                    .setRandomCode(configParams.randomCodeStr)
                    .setTimeout(MideaSDK.getInstance().getDeviceFindTime())
                    .setFilter(new DeviceFindTask.ScanFilter2() {
                        @Override
                        public boolean accept(DeviceScanResult scanResult) {
                            return scanResult.getDeviceSN().equalsIgnoreCase(device.getDeviceSN());
                        }
                    })
                    .setListener(new DeviceFindTask.ScanConfigListener() {})
                    .setCallback(new MideaDataCallback<Object>() {
                        @Override
                        public void onComplete(Object result) {
                            DeviceBroadcastManager.getInstance().stopListenReceivePort();
                            if (getStateOnFindRouterComplete().isCurrent()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getStateOnFindRouterRun().isCurrent()) {
                                            if (result instanceof DeviceScanResult) {
                                                Logger2.info(TAG, "Find device in router success");
                                                DeviceScanResult scanResult = (DeviceScanResult) result;
                                                device.setDeviceID(scanResult.getDeviceID());
                                                device.setDeviceSN(scanResult.getDeviceSN());
                                                // The scan only fills gaps: type and subtype are
                                                // kept when already set. A scanned type of 0 falls
                                                // back to the type read from the SSID.
                                                if (TextUtils.isEmpty(device.getDeviceType())) {
                                                    device.setDeviceType(0 == scanResult.getDeviceType() ?
                                                            DeviceTypeUtils.typeFromSsid(device.getDeviceSSID()) :
                                                            CodecUtils.encodeType(scanResult.getDeviceType()));
                                                }
                                                if (TextUtils.isEmpty(device.getDeviceSubtype())) {
                                                    device.setDeviceSubtype(Short.toString(scanResult.getDeviceSubType()));
                                                }
                                                device.setDeviceProtocolVersion(scanResult.getProtocolVersion());
                                                // A missing SSID, or one still ending in the
                                                // wildcard suffix, is replaced by the one the device
                                                // reports.
                                                if (TextUtils.isEmpty(device.getDeviceSSID()) || device.getDeviceSSID().toLowerCase().endsWith("xxxx")) {
                                                    device.setDeviceSSID(scanResult.getDeviceSSID());
                                                }
                                            } else if (result instanceof MideaDevice) {
                                                if (device == null) {
                                                    device = (MideaDevice) result;
                                                } else {
                                                    // The serial number is always copied over; each
                                                    // other field is copied only when the returned value
                                                    // is non-empty, so known values are not cleared.
                                                    device.setDeviceSN(((MideaDevice) result).getDeviceSN());

                                                    String deviceSsid = ((MideaDevice) result).getDeviceSSID();
                                                    if (!TextUtils.isEmpty(deviceSsid)) {
                                                        device.setDeviceSSID(deviceSsid);
                                                    }

                                                    String deviceType = ((MideaDevice) result).getDeviceType();
                                                    if (!TextUtils.isEmpty(deviceType)) {
                                                        device.setDeviceType(deviceType);
                                                    }

                                                    String deviceSubType = ((MideaDevice) result).getDeviceSubtype();
                                                    if (!TextUtils.isEmpty(deviceSubType)) {
                                                        device.setDeviceSubtype(deviceSubType);
                                                    }

                                                    String deviceId = ((MideaDevice) result).getDeviceID();
                                                    if (!TextUtils.isEmpty(deviceId)) {
                                                        device.setDeviceID(deviceId);
                                                    }

                                                    String appCheckCode = ((MideaDevice) result).getVerificationCode();
                                                    if (!TextUtils.isEmpty(appCheckCode)) {
                                                        device.setVerificationCode(appCheckCode);
                                                    }
                                                }
                                            } else {
                                                Logger2.info(TAG, "Find device in wan success");
                                            }

                                            // The router SSID and password are cached only after
                                            // the device has been found, that is, after
                                            // provisioning has proved they work.
                                            RouterInfoCache.getInstance().saveRouter(configParams.routerSSID, configParams.routerPassword);
                                            currentStep.onStepSuccess();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(MideaErrorMessage errorMessage) {
                            DeviceBroadcastManager.getInstance().stopListenReceivePort();
                            if (getStateOnFindRouterError().isCurrent()) {
                                // This step is built with zero retries, so the first error already
                                // reaches the non-resumable timeout report.
                                if (currentStep.canRetry()) {
                                    Logger2.error(TAG, "Find device in router failed,retry it!");
                                } else {
                                    final MideaErrorMessage error = new MideaErrorMessage(
                                            ErrorCodes.ErrorCode2.FIND_DEVICE_TIMEOUT, "发现设备超时", null);
                                    reportError(error, false);
                                }
                            }
                        }
                    });
            deviceFinder.run();
        }

        // 阻塞等待设备通道连接结果，返回是否已连接
        public boolean awaitLocalConnection() {
            // If no channel exists, one is created from the current serial number and ID. Either
            // connect callback releases the latch, and the wait has no timeout, so the config
            // thread stays blocked until the channel reports an outcome.
            final CountDownLatch latch = new CountDownLatch(1);
            final DeviceChannel2.ChannelListener listener = new DeviceChannel2.ChannelListener() {
                @Override
                public void onConnected(DeviceChannel2 channel) {
                    channel.removeListener(this);
                    latch.countDown();
                }

                @Override
                public void onConnectFailed(DeviceChannel2 channel, int errorCode) {
                    channel.removeListener(this);
                    latch.countDown();
                }

                @Override
                public void onDisconnected(DeviceChannel2 channel) {
                }
            };

            if (null == getDeviceChannel()) {
                deviceChannel = new DeviceChannel2(device.getDeviceSN(), device.getDeviceID());
            }
            getDeviceChannel().addListener(listener);
            getDeviceChannel().connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The result comes from the channel's own connected flag, not from which callback
            // released the latch.
            return getDeviceChannel().isConnected();
        }
    }

    /**
     * The handler for UDP versions 2 and 3. The device-ID, A0 and switch steps pass at once, and
     * the Wi-Fi credentials go in a single packet that also carries the BSSID, the random code and
     * the radio channel.
     */
    public class TcpStepHandler extends BaseStepHandler {

        public TcpStepHandler() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (currentStep.getStepName()) {
                case CONNECT_DEVICE:
                    // Device scanning is stopped before connecting, and it is started again when
                    // the step that searches the router network begins.
                    DeviceBroadcastManager.getInstance().stopScanDevice();
                    connectDevice();
                    break;

                case WRITE_DEVICE_ID:
                case GET_DEVICE_BASIC_INFO:
                case SWITCH_STA:
                    currentStep.onStepSuccess();
                    break;

                case WRITE_WIFI_CONFIGURATION:
                    writeWifiConfig();
                    break;

                case RECONNECT_ROUTER:
                    reconnectRouter();
                    break;

                case FIND_DEVICE_IN_ROUTER:
                case FIND_DEVICE_IN_WAN:
                    DeviceBroadcastManager.getInstance().startScanDevice(getAppContext());
                    findDeviceInRouter();
                    break;
            }
            return true;
        }

        /**
         * Follows the same connect, retry and resume rules as NormalStepHandler.connectDevice,
         * including the 1.5-second pause and the budget of two retries.
         */
        public void connectDevice() {
            DeviceChannel2 channel = new DeviceChannel2(device.getDeviceSN(), device.getDeviceID());
            channel.setAutoReconnect(false);
            channel.addListener(new DeviceChannel2.ChannelListener() {
                @Override
                public void onConnected(DeviceChannel2 channel) {
                    if (getStateAwaitingChannel().isCurrent()) {
                        Logger2.info(TAG, "Connect device success!");

                        deviceChannel = channel;

                        deviceChannel.removeListener(this);
                        // connect device success,go to next step
                        currentStep.onStepSuccess();
                    }
                }

                @Override
                public void onConnectFailed(DeviceChannel2 channel, int errorCode) {
                    if (getStateOnChannelFailure().isCurrent()) {
                        channel.removeListener(this);
                        if (currentStep.canRetry()) {
                            Logger2.error(TAG, "Connect device failed,retry it!");
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (getStateBeforeConnectRetry().isCurrent()) {
                                getConnectorForDeviceRetry().connect(configParams.deviceSSID,
                                        configParams.deviceSecurityParams, configParams.devicePassword, null);
                                connectDevice();
                            }
                        } else {
                            final ConditionalAction retry = new SsidMatchAction(configParams.deviceSSID);
                            retry.setListener(new ConfigCallback() {
                                @Override
                                public void onSuccess() {
                                    connectDevice();
                                }

                                @Override
                                public void onError(MideaErrorMessage errorMessage) {
                                    reportError(errorMessage, true);
                                }
                            });
                            currentStep.retryCondition = retry;

                            MideaErrorMessage error;
                            if (-2 == errorCode) {
                                Logger2.warn(TAG, "Connect device exception!");
                                error = new MideaErrorMessage(ErrorCodes.ErrorCode2.DEVICE_CONNECT_EXCEPTION, "MideaDevice connect exception!", null);
                            } else {
                                Logger2.warn(TAG, "Connect device failed!");
                                error = new MideaErrorMessage(ErrorCodes.ErrorCode2.DEVICE_CONNECT_FAILED, "MideaDevice connect failed!", null);
                            }
                            reportError(error, true);
                        }
                    }
                }

                @Override
                public void onDisconnected(DeviceChannel2 channel) {
                    Logger2.debug(TAG, "disconnected devicechannel=" + channel.getAddress());
                }
            });
            channel.connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
        }

        public void writeWifiConfig() {
            if (null == getDeviceChannel() || !getDeviceChannel().isConnected()) {
                if (!awaitLocalConnection()) {
                    if (currentStep.canRetry()) {
                        Logger2.info(TAG, "Write wifi configuration failed ,retry it!");
                    } else {
                        final MideaErrorMessage error = new MideaErrorMessage(
                                ErrorCodes.ErrorCode2.QUERY_A0_IO_EXCEPTION, "Write wifi configuration IO Exception", null);
                        reportError(error, false);
                    }
                    return;

                } else if (!getStateAfterLocalConnect().isCurrent()) {
                    return;
                }
            }

            // The router frequency stored in configParams is converted to a channel number. Extra
            // channel data is sent only when the broadcast both enables extras and supports the
            // extra channel.
            int frequency = configParams.frequency;
            int channel = WifiInfoUtils.frequencyToChannel(frequency);
            boolean enableExtraChannel = scanResult.isEnableExtra() && scanResult.isSupportExtraChannel();
            Logger2.debug(TAG, "Ap config,Tcp write wifi configuration,The channel:"
                    + channel + " ,The freq:"
                    + configParams.frequency);

            // The packet carries the router SSID, password and BSSID, the encoded random code
            // array and the channel. The request is parsed as a WifiConfigResponse.
            WifiConfigPacket packet = new WifiConfigPacket(
                    configParams.routerSSID,
                    configParams.routerPassword,
                    configParams.routerBSSID,
                    CodecUtils.encode(configParams.randomCodeArray),
                    channel,
                    enableExtraChannel);

            final Request2 request = new Request2(device.getDeviceID(), (short) 0x0070, (short) 0x8070,
                    packet.toBytes());
            request.setProtocol(getDeviceChannel())
                    .setParser(new ReflectiveDecoder(WifiConfigResponse.class))
                    .setHighPriority(false);

            request.execute2(null, new ResponseCallback() {
                @Override
                public void onComplete(Request2 sent, final Result2 result) {
                    if (getStateOnWriteWifiResponse().isCurrent()) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getStateOnWriteWifiRun().isCurrent()) {
                                    int errorCode = result.getCode();
                                    final MideaErrorMessage error;
                                    if (0 == errorCode) {
                                        Logger2.info(TAG, "Write wifi config success");

                                    } else if (1 == errorCode) {
                                        Logger2.info(TAG, "Write wifi config failed");
                                        error = new MideaErrorMessage(ErrorCodes.ErrorCode2.WRITE_WIFI_DATAGRAM_ILLEGAL, "Query A0 datagram illegal", null);
                                        reportError(error, false);
                                        return;

                                    } else if (2 == errorCode) {
                                        Logger2.info(TAG, "Write wifi config failed");

                                    } else if (3 == errorCode) {
                                        Logger2.info(TAG, "Write wifi config failed");

                                    } else if (4 == errorCode) {
                                        Logger2.info(TAG, "Write wifi config failed");
                                        error = new MideaErrorMessage(
                                                ErrorCodes.ErrorCode2.WRITE_WIFI_RESPONSE_ILLEGAL, "Write wifi configuration response illegal", null);
                                        reportError(error, false);
                                        return;

                                    } else {
                                        Logger2.info(TAG, "Write wifi config failed");
                                        error = new MideaErrorMessage(
                                                ErrorCodes.ErrorCode2.WRITE_WIFI_FAILED, "Write wifi configuration failed", null);
                                        reportError(error, false);
                                        return;
                                    }
                                    currentStep.onStepSuccess();
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Follows the same rules as NormalStepHandler.reconnectRouter: the channel is closed
         * first, and every failure result is resumable.
         */
        public void reconnectRouter() {
            if (null != getDeviceChannel()) {
                getDeviceChannel().close();
            }

            int result = getConnectorForReconnectRouter().connect(configParams.routerSSID, configParams.routerSecurityParams, configParams.routerPassword, null);
            if (!getStateBeforeReconnectRouter().isCurrent()) {
                return;
            }

            if (0 == result) {
                if (!getStateAfterReconnectRouter().isCurrent()) {
                    return;
                }

                WifiInfo wifiInfo = getConnectorForRouterInfo().getConnectionInfo();
                String bssid = wifiInfo != null ? wifiInfo.getBSSID() : null;
                if (!TextUtils.isEmpty(bssid)) {
                    configParams.routerBSSID = bssid;
                }
                currentStep.onStepSuccess();

            } else {
                final ConditionalAction retry = new SsidMatchAction(configParams.routerSSID);
                retry.setListener(new ConfigCallback() {
                    @Override
                    public void onSuccess() {
                        WifiInfo wifiInfo = getConnectorForRouterInfoRun().getConnectionInfo();
                        String bssid = wifiInfo != null ? wifiInfo.getBSSID() : null;
                        if (!TextUtils.isEmpty(bssid)) {
                            configParams.routerBSSID = bssid;
                        }
                        currentStep.onStepSuccess();
                    }

                    @Override
                    public void onError(MideaErrorMessage errorMessage) {
                        reportError(errorMessage, true);
                    }
                });

                MideaErrorMessage error;
                if (-3 == result) {
                    currentStep.retryCondition = retry;
                    error = new MideaErrorMessage(ErrorCodes.ErrorCode2.RECONNECT_ROUTER_PASSWORD_WRONG, "Reconnect router password wrong", null);
                } else if (-2 == result) {
                    currentStep.retryCondition = retry;
                    error = new MideaErrorMessage(ErrorCodes.ErrorCode2.RECONNECT_ROUTER_TIMEOUT, "Reconnect router timeout", null);
                } else {
                    currentStep.retryCondition = retry;
                    error = new MideaErrorMessage(ErrorCodes.ErrorCode2.RECONNECT_ROUTER_FAILED, "Reconnect router connect failed", null);
                }
                reportError(error, true);
            }
        }

        /**
         * Follows the same rules as NormalStepHandler.findDeviceInRouter. Because the step has
         * zero retries, the first error ends the task.
         */
        public void findDeviceInRouter() {
            deviceFinder = new DeviceFindTask();
            DeviceBroadcastManager.getInstance().startListenReceivePort();
            deviceFinder.setContext(getAppContext())
                    .setDeviceSn(device.getDeviceSN())
                    .setRandomCode(configParams.randomCodeStr)
                    .setTimeout(MideaSDK.getInstance().getDeviceFindTime())
                    .setFilter(new DeviceFindTask.ScanFilter2() {
                        @Override
                        public boolean accept(DeviceScanResult scanResult) {
                            return scanResult.getDeviceSN().equalsIgnoreCase(device.getDeviceSN());
                        }
                    })
                    .setListener(new DeviceFindTask.ScanConfigListener() {})
                    .setCallback(new MideaDataCallback<Object>() {
                        @Override
                        public void onComplete(Object result) {
                            DeviceBroadcastManager.getInstance().stopListenReceivePort();
                            if (getStateOnFindRouterComplete().isCurrent()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getStateOnFindRouterRun().isCurrent()) {
                                            if (result instanceof DeviceScanResult) {
                                                Logger2.info(TAG, "Find device in router success");
                                                DeviceScanResult scanResult = (DeviceScanResult) result;
                                                device.setDeviceID(scanResult.getDeviceID());
                                                device.setDeviceSN(scanResult.getDeviceSN());
                                                if (TextUtils.isEmpty(device.getDeviceType())) {
                                                    device.setDeviceType(0 == scanResult.getDeviceType() ?
                                                            DeviceTypeUtils.typeFromSsid(device.getDeviceSSID()) :
                                                            CodecUtils.encodeType(scanResult.getDeviceType()));
                                                }
                                                if (TextUtils.isEmpty(device.getDeviceSubtype())) {
                                                    device.setDeviceSubtype(Short.toString(scanResult.getDeviceSubType()));
                                                }
                                                device.setDeviceProtocolVersion(scanResult.getProtocolVersion());
                                                if (TextUtils.isEmpty(device.getDeviceSSID()) || device.getDeviceSSID().toLowerCase().endsWith("xxxx")) {
                                                    device.setDeviceSSID(scanResult.getDeviceSSID());
                                                }
                                            } else if (result instanceof MideaDevice) {
                                                if (device == null) {
                                                    device = (MideaDevice) result;
                                                } else {
                                                    device.setDeviceSN(((MideaDevice) result).getDeviceSN());

                                                    String deviceSsid = ((MideaDevice) result).getDeviceSSID();
                                                    if (!TextUtils.isEmpty(deviceSsid)) {
                                                        device.setDeviceSSID(deviceSsid);
                                                    }

                                                    String deviceType = ((MideaDevice) result).getDeviceType();
                                                    if (!TextUtils.isEmpty(deviceType)) {
                                                        device.setDeviceType(deviceType);
                                                    }

                                                    String deviceSubType = ((MideaDevice) result).getDeviceSubtype();
                                                    if (!TextUtils.isEmpty(deviceSubType)) {
                                                        device.setDeviceSubtype(deviceSubType);
                                                    }

                                                    String deviceId = ((MideaDevice) result).getDeviceID();
                                                    if (!TextUtils.isEmpty(deviceId)) {
                                                        device.setDeviceID(deviceId);
                                                    }

                                                    String appCheckCode = ((MideaDevice) result).getVerificationCode();
                                                    if (!TextUtils.isEmpty(appCheckCode)) {
                                                        device.setVerificationCode(appCheckCode);
                                                    }
                                                }
                                            } else {
                                                Logger2.info(TAG, "Find device in wan success");
                                            }

                                            RouterInfoCache.getInstance().saveRouter(configParams.routerSSID, configParams.routerPassword);
                                            currentStep.onStepSuccess();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(MideaErrorMessage errorMessage) {
                            DeviceBroadcastManager.getInstance().stopListenReceivePort();
                            if (getStateOnFindRouterError().isCurrent()) {
                                if (currentStep.canRetry()) {
                                    Logger2.error(TAG, "Find device in router failed,retry it!");
                                } else {
                                    final MideaErrorMessage error = new MideaErrorMessage(
                                            ErrorCodes.ErrorCode2.FIND_DEVICE_TIMEOUT, "发现设备超时", null);
                                    reportError(error, false);
                                }
                            }
                        }
                    });
            deviceFinder.run();
        }

        // 阻塞等待设备通道连接结果，返回是否已连接
        public boolean awaitLocalConnection() {
            // Uses the same latch logic as NormalStepHandler.awaitLocalConnection and blocks the
            // config thread until the channel reports.
            final CountDownLatch latch = new CountDownLatch(1);
            final DeviceChannel2.ChannelListener listener = new DeviceChannel2.ChannelListener() {
                @Override
                public void onConnected(DeviceChannel2 channel) {
                    channel.removeListener(this);
                    latch.countDown();
                }

                @Override
                public void onConnectFailed(DeviceChannel2 channel, int errorCode) {
                    channel.removeListener(this);
                    latch.countDown();
                }

                @Override
                public void onDisconnected(DeviceChannel2 channel) {
                }
            };

            if (null == getDeviceChannel()) {
                deviceChannel = new DeviceChannel2(device.getDeviceSN(), device.getDeviceID());
            }
            getDeviceChannel().addListener(listener);
            getDeviceChannel().connect(scanResult.getDeviceIP(), scanResult.getDevicePort());
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return getDeviceChannel().isConnected();
        }
    }

    /**
     * This getter and the similar ones below return the shared state or wifiConnector field
     * unchanged. Their names only mark where each read happens, and every read sees the latest
     * value.
     */
    private ConfigState getStateAwaitingChannel() {
        return state;
    }

    private DeviceChannel2 getDeviceChannel() {
        return deviceChannel;
    }

    private ConfigState getStateOnChannelFailure() {
        return state;
    }

    private ConfigState getStateBeforeConnectRetry() {
        return state;
    }

    private WifiConnector getConnectorForDeviceRetry() {
        return wifiConnector;
    }

    private WifiConnector getConnectorForWriteIdRetry() {
        return wifiConnector;
    }

    private ConfigState getStateBeforeDeviceIdWrite() {
        return state;
    }

    private ConfigState getStateOnWriteIdResponse() {
        return state;
    }

    private ConfigState getStateOnWriteIdRun() {
        return state;
    }

    private WifiConnector getConnectorForWriteIdSocketRetry() {
        return wifiConnector;
    }

    private WifiConnector getConnectorForWriteIdTimeoutRetry() {
        return wifiConnector;
    }

    private ConfigState getStateBeforeQueryA0() {
        return state;
    }

    private ConfigState getStateAfterConnectQueryA0() {
        return state;
    }

    private WifiConnector getConnectorForQueryA0Retry() {
        return wifiConnector;
    }

    private ConfigState getStateAfterQueryA0Connect() {
        return state;
    }

    private ConfigState getStateOnQueryA0Response() {
        return state;
    }

    private ConfigState getStateOnQueryA0Run() {
        return state;
    }

    private WifiConnector getConnectorForQueryA0SocketRetry() {
        return wifiConnector;
    }

    private ConfigState getStateBeforeWriteWifi() {
        return state;
    }

    private ConfigState getStateAfterWriteWifiConnect() {
        return state;
    }

    private WifiConnector getConnectorForWriteWifiRetry() {
        return wifiConnector;
    }

    private ConfigState getStateAfterWriteWifiConnectCheck() {
        return state;
    }

    private ConfigState getStateOnWriteWifiResponse() {
        return state;
    }

    private ConfigState getStateOnWriteWifiRun() {
        return state;
    }

    private WifiConnector getConnectorForWriteWifiSocketRetry() {
        return wifiConnector;
    }

    private WifiConnector getConnectorForWriteWifiTimeoutRetry() {
        return wifiConnector;
    }

    private ConfigState getStateBeforeSwitchSta() {
        return state;
    }

    private ConfigState getStateAfterSwitchStaConnect() {
        return state;
    }

    private WifiConnector getConnectorForSwitchStaRetry() {
        return wifiConnector;
    }

    private ConfigState getStateAfterSwitchStaCheck() {
        return state;
    }

    private ConfigState getStateOnSwitchStaResponse() {
        return state;
    }

    private ConfigState getStateOnSwitchStaRun() {
        return state;
    }

    private WifiConnector getConnectorForSwitchStaDisconnect() {
        return wifiConnector;
    }

    private WifiConnector getConnectorForReconnectRouter() {
        return wifiConnector;
    }

    private ConfigState getStateBeforeReconnectRouter() {
        return state;
    }

    private ConfigState getStateAfterReconnectRouter() {
        return state;
    }

    private WifiConnector getConnectorForRouterInfo() {
        return wifiConnector;
    }

    private WifiConnector getConnectorForRouterInfoRun() {
        return wifiConnector;
    }

    private ConfigState getStateOnFindRouterComplete() {
        return state;
    }

    private ConfigState getStateOnFindRouterRun() {
        return state;
    }

    private ConfigState getStateOnFindRouterError() {
        return state;
    }

    private ConfigState getStateAfterLocalConnect() {
        return state;
    }

    /**
     * Delegates to parseSecurityType, so both names give identical results.
     */
    public static byte getSecurityType(String securityInfo) {
        return parseSecurityType(securityInfo);
    }

    // 0: 开放, 1: WEP, 2: WPA/WPA2, 3: WPA/WPA2-EAP
    public static byte parseSecurityType(String capabilities) {
        // Tracing the checks: "[WPA2-EAP-CCMP]" contains WPA and EAP, giving 3; "[WEP]" gives 1;
        // null, empty or "[ESS]" give 0. WPA is tested before WEP, so a string that mentions both
        // gives 2 or 3.
        byte encryptType = 0;
        if (!TextUtils.isEmpty(capabilities)) {
            capabilities = capabilities.toUpperCase();
            if (capabilities.contains("WPA") || capabilities.contains("WPA2")) {
                if (capabilities.contains("EAP")) {
                    encryptType = 3;
                } else {
                    encryptType = 2;
                }
            } else if (capabilities.contains("WEP")) {
                encryptType = 1;
            }
        }
        return encryptType;
    }

    private synchronized void notifyStepUpdate(final DeviceConfigStep step) {
        Logger2.info(TAG, "Device ap config step update: " + step.getStepName());

        // The callback is read while the lock is held and then invoked on backgroundHandler, so
        // caller code never runs on the config thread. A null callback is skipped.
        final MideaProgressCallback progressCallback = getProgressCallback();
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    progressCallback.onProgressUpdate(step);
                }
            }
        });
    }

    private synchronized void completeConfig() {
        Logger2.info(TAG, "Device ap config step complete ");
        // The state is marked complete before release(), so callbacks still in flight fail their
        // state checks. onComplete receives the same device object that the steps filled in.
        state = ConfigState.STATE_COMPLETE;

        final MideaProgressCallback progressCallback = getProgressCallback();
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {
                    progressCallback.onComplete(device);
                }
            }
        });
        release();
    }

    private ConfigState getStateOnMessage() {
        return state;
    }

    private ConfigState getStateOnRetrySignal() {
        return state;
    }

    private WifiConnector getConnectorForWifiEnabled() {
        return wifiConnector;
    }

    private Context getAppContext() {
        return appContext;
    }

    private ConfigState getStateBeforeEnableWifi() {
        return state;
    }

    private ConfigState getStateAfterEnableWifi() {
        return state;
    }

    private WifiConnector getConnectorForEnableWifiRetry() {
        return wifiConnector;
    }

    private ConfigState getStateOnEnableWifiComplete() {
        return state;
    }

    private ConfigState getStateOnEnableWifiError() {
        return state;
    }

    private ConfigState getStateBeforeRouterConnect() {
        return state;
    }

    private WifiConnector getConnectorForRouterConnect() {
        return wifiConnector;
    }

    private ConfigState getStateAfterRouterConnect() {
        return state;
    }

    private WifiConnector getConnectorForRouterInfoInCheck() {
        return wifiConnector;
    }

    private WifiConnector getConnectorForRouterInfoRunInCheck() {
        return wifiConnector;
    }

    private WifiConnector getConnectorForDevicePasswordConnect() {
        return wifiConnector;
    }

    private ConfigState getStateAfterApConnect() {
        return state;
    }

    private ConfigState getStateOnFindDeviceInApError() {
        return state;
    }

    private WifiConnector getConnectorForFindDeviceRetry() {
        return wifiConnector;
    }

    private ConfigState getStateOnFindDeviceInApResult() {
        return state;
    }

    private MideaDevice getDevice() {
        return device;
    }

    private synchronized void reportError(final MideaErrorMessage error, boolean resumable) {
        Logger2.info(TAG, "Device ap config step " + currentStep.getStepName() + " failed: " + error.toString());
        // A resumable error leaves the task waiting, which is the only state resume() accepts; a
        // non-resumable error marks it failed.
        state = resumable ? ConfigState.STATE_WAITING : ConfigState.STATE_ERROR;
        final MideaProgressCallback progressCallback = getProgressCallback();

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressCallback != null) {

                    Map<String, Object> extraDataMap = getDevice().getMap();
                    extraDataMap.put("wifiinfo", WifiInfoUtils.getWifiInfo());

                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setErrorType(ErrorType.SDK);//fromSDK
                    errorInfo.setMsg(error.getErrorMessage());
                    // The raw step error code is wrapped with the config module and SDK source for
                    // the last-error report. The error object's own code is then replaced with the
                    // wrapped value before onError receives it.
                    errorInfo.setErrorCode(ErrorCodes.create(ErrorCodes.ErrorModule.CONFIG,
                            ErrorCodes.ErrorSource.SDK, error.getErrorCode()));
                    // When no serial number is known yet, the fixed literal string is sent in the
                    // last-error report instead.
                    progressCallback.onLastErrorReport(TextUtils.isEmpty(getDevice().getDeviceSN()) ? "00000000000000000000000000000001" : getDevice().getDeviceSN(),
                            TimeUtils.now(), errorInfo, extraDataMap);

                    error.setErrorCode(ErrorCodes.create(ErrorCodes.ErrorModule.CONFIG,
                            ErrorCodes.ErrorSource.SDK, error.getErrorCode()));

                    progressCallback.onError(error);
                }
            }
        });

        // A resumable error keeps the handler thread alive so that resume() can post the retry. A
        // final error releases every resource at once.
        if (!resumable) {
            release();
        }
    }

}
