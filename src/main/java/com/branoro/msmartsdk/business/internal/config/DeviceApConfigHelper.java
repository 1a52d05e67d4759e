/*
 * Drives the access-point provisioning of one device as a chain of Handler messages on the main
 * looper. Each message's what picks the step, arg1 carries the step number and arg2 the retries
 * left. MainCallback runs steps 1 to 4 (enable Wi-Fi, join the router, join the device's hotspot,
 * scan for the device there) and, from the scanned UDP version, installs LegacyFlowCallback or
 * NewFlowCallback to run the rest. Each step starts an asynchronous task or transport request
 * whose callback posts the next message, calls retryStep, or calls notifyError, which either stops
 * the run or pauses it for resumeConfigureDevice. The steps share the singleton's fields: the
 * configuring and paused flags, the saved step message, the Device being filled in, the open
 * channel and the running searches; a run must begin with startConfigDevice and ends in
 * finishConfig.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.B2BServerManager;
import com.branoro.msmartsdk.access.ErrorCode;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SecondGateWayUtils;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.access.local.request.DeviceCommandRequest;
import com.branoro.msmartsdk.access.local.request.SwitchAPToSTARequest;
import com.branoro.msmartsdk.access.local.request.WifiConfigRequest;
import com.branoro.msmartsdk.access.local.request.WriteDeviceIDRequest;
import com.branoro.msmartsdk.access.local.request.WriteWifiCfgRequest;
import com.branoro.msmartsdk.access.local.response.DefaultDataResolver;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.local.response.GetA0InfoResult;
import com.branoro.msmartsdk.access.local.response.SwitchAPToSTAResult;
import com.branoro.msmartsdk.access.local.response.WifiConfigResult;
import com.branoro.msmartsdk.access.local.response.WriteDeviceIDResult;
import com.branoro.msmartsdk.access.local.response.WriteWifiCfgResult;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkUtil;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.business.internal.config.task.ConnectWifiTask;
import com.branoro.msmartsdk.business.internal.config.task.EnableWifiTask;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.FindWanDeviceTask;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.network.network.WifiMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class DeviceApConfigHelper implements ErrorCode {
    private static final String logTag = DeviceApConfigHelper.class.getSimpleName();
    private static final String chineseLanguage = Locale.CHINESE.getLanguage();

    /**
     * Reported by step 8 of the legacy flow when the router's security parses to neither WEP, PSK
     * nor open.
     */
    public static final int ERROR_CODE_NOT_SUPPORT_ROUTER = -3;

    /**
     * Message codes for the steps, switched on by the step handlers. MainCallback handles
     * ENABLE_WIFI through FIND_DEVICE_IN_AP, and the flow callback chosen in step 4 handles the
     * codes from CONNECT_DEVICE onwards.
     */
    public static final int MSG_DELAY = 0;
    public static final int MSG_ENABLE_WIFI = 1;
    public static final int MSG_CONNECT_ROUTER = 2;
    public static final int MSG_CONNECT_AP = 3;
    public static final int MSG_FIND_DEVICE_IN_AP = 4;
    public static final int MSG_CONNECT_DEVICE = 5;
    public static final int MSG_WRITE_ID = 6;
    public static final int MSG_GET_A0 = 7;
    public static final int MSG_WRITE_WIFI_CONFIG = 8;
    public static final int MSG_SWITCH_AP_TO_STA = 9;
    public static final int MSG_RECONNECT_ROUTER = 10;
    public static final int MSG_FIND_DEVICE_IN_ROUTER = 11;
    public static final int MSG_FIND_DEVICE_BY_RANDOM_CODE_IN_WAN = 12;
    public static final int MSG_FIND_DEVICE_BY_RANDOM_CODE_IN_WAN_LAN = 13;
    public static final int MSG_ACTIVE_DEVICE = 14;
    public static final int MSG_CONFIG_DEVICE_COMPLETE = 15;

    /**
     * Retry budgets passed as arg2 of a step message. retryStep takes one off arg2 on each
     * failure, so a step sent with RETRY_MORE (5) runs at most 6 times: arg2 goes 5, 4, 3, 2, 1,
     * 0, and a failure at 0 goes to notifyError.
     */
    public static final int RETRY_NONE = 0;
    public static final int RETRY_LESS = 2;
    public static final int RETRY_MORE = 5;
    public static final int RETRY_MOST = 15;

    /**
     * configuring gates message handling: MainCallback ignores every message while it is false, so
     * clearing it is enough to stop further steps. paused is set only by a user-operate error and
     * marks a run that resumeConfigureDevice can continue.
     */
    private volatile boolean configuring;
    volatile private boolean paused;
    private MSmartStepDataCallback<Bundle> stepCallback;
    /**
     * stepCount is the total reported to the callback: 12 at start, then 12 or 11 once step 4
     * picks the flow. currentStep is the highest step number reported so far and is reset to 0 on
     * each start.
     */
    private int stepCount;
    private int currentStep;

    /**
     * UDP protocol version read from the step 4 scan; it picks the flow, and some steps skip their
     * device request when it is 2.
     */
    private int udpVersion;
    /**
     * Private copy of the last handled step message, rewritten by saveStepMessage for each
     * message. Async callbacks read its arg1 to number the next step and its arg2 as the retries
     * left, and resume resends a copy of it.
     */
    private Message currentStepMessage;

    /**
     * Run parameters copied from DeviceApConfigParams by startConfigDevice. routerBssid may be
     * filled in at step 2, with randomCode and randomCodeStr recomputed from it; randomCodeStr is
     * what the new flow's searches match against.
     */
    String deviceSsid;
    String devicePassword;
    String deviceSecurity;
    String routerSsid;
    String routerBssid;
    String routerPassword;
    String routerSecurityParams;
    byte[] randomCode;
    String randomCodeStr = "";
    Context context;
    String houseId;
    String gateway;

    /**
     * Passed unchanged, together with houseId, to each bindDeviceB2B call.
     */
    String msgId;

    /**
     * Sends the device requests of the write-ID, A0, Wi-Fi config and AP-to-STA steps over
     * deviceChannel and hands each reply to that step's TransportCallback.
     */
    final TransportHelper transportHelper = new TransportHelper();

    /**
     * deviceChannel is set only when a channel reports onConnected in step 5 and cleared by its
     * onDisconnected; later steps check it before sending. scanResult holds the latest LAN scan
     * hit, whose IP and port step 5 connects to.
     */
    DeviceChannel deviceChannel;
    DeviceScanResult scanResult;
    /**
     * Built up across the run: SSID at start, scan fields at step 4, ID and type from the device,
     * then search results and the server ID at bind; finishConfig hands it to the callback.
     */
    private Device device;
    /**
     * The searches of the find-in-router step, kept so onFindResult can cancel the other one when
     * one wins, and can tell when both have failed.
     */
    private FindLanDeviceTask lanFindTask;
    private FindWanDeviceTask wanFindTask;
    /**
     * True when the device SSID parses to device type 22. It remaps some error codes, skips the
     * LAN search in the new flow and lets the WAN result bind the device directly.
     */
    boolean isGateway = false;

    /**
     * Bound to the main looper, so every step handler runs on the main thread, one message at a
     * time.
     */
    private final Handler handler;

    private static DeviceApConfigHelper instance;

    /**
     * Each instance gets its own handler on the main looper; getInstance returns the shared one.
     */
    public DeviceApConfigHelper() {
        handler = new Handler(Looper.getMainLooper(), new MainCallback());
    }

    /**
     * Single worker used only by the legacy find-in-router step for its LAN and WAN searches.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls build only one.
     */
    public synchronized static DeviceApConfigHelper getInstance() {
        if (instance == null) {
            instance = new DeviceApConfigHelper();
        }
        return instance;
    }

    /**
     * Builds a message targeted at this handler with arg1 as the step number and arg2 as the
     * retries left, e.g. getStepMessage(MSG_CONNECT_AP, 3, 0) for step 3 with no retries.
     */
    public Message getStepMessage(int what, int arg1, int arg2) {
        return handler.obtainMessage(what, arg1, arg2);
    }

    /**
     * Works only after a user-operate error has paused the run. The saved message is resent with
     * its remaining arg2, so the failed step restarts with the retries it had left. copyFrom puts
     * its what, args and obj into a new handler message, so the saved copy itself is never queued.
     * Returns false when nothing is paused.
     */
    public synchronized boolean resumeConfigureDevice() {
        if (paused && null != currentStepMessage) {
            LogUtils.i(logTag, "resumeConfigureDevice what:" + currentStepMessage.what + " arg1:" + currentStepMessage.arg1);
            paused = false;
            configuring = true;
            Message resumeMsg = handler.obtainMessage();
            resumeMsg.copyFrom(currentStepMessage);
            handler.sendMessage(resumeMsg);
            return true;
        }
        return false;
    }

    /**
     * Returns false and changes nothing while a run is active. A paused run is first stopped,
     * which drops its pending message, so it can no longer be resumed. Then all parameters are
     * copied, a new Device is created, the router credentials go to SstInitManager, and step 1 is
     * posted.
     */
    public synchronized boolean startConfigDevice(Context context, DeviceApConfigParams params, MSmartStepDataCallback<Bundle> callback) {
        if (configuring) {
            return false;
        }

        if (paused) {
            stopConfigDevice();
        }

        this.context = context.getApplicationContext();
        this.stepCallback = callback;
        this.deviceSsid = params.getDeviceSSID();
        this.devicePassword = params.getDevicePassword();
        this.deviceSecurity = params.getDeviceSecurityParams();
        // An empty or null device security falls back to "WPA" before step 3 parses it.
        if (TextUtils.isEmpty(deviceSecurity)) {
            deviceSecurity = "WPA";
        }
        this.routerSsid = params.getRouterSSID();
        this.routerBssid = params.getRouterBSSID();
        this.routerPassword = params.getRouterPassword();
        this.routerSecurityParams = params.getRouterSecurityParams();
        this.randomCode = params.getRandomCodeArray();
        this.randomCodeStr = params.getRandomCodeStr();
        this.gateway = params.getGateway();
        this.houseId = params.getHouseID();
        this.msgId = params.getMsgID();
        this.device = new Device();
        this.device.setDeviceSSID(deviceSsid);

        SstInitManager.getInstance().initWifiInfo(routerSsid, routerPassword);

        this.isGateway = isGatewaySsid(deviceSsid);
        this.configuring = true;
        this.currentStep = 0;
        // Assumes the 12-step legacy count until step 4 learns the UDP version.
        this.stepCount = 12;
        this.lanFindTask = null;
        this.wanFindTask = null;
        LogUtils.i(logTag, "start configure device : params = " + params.toString() + " mIsGateway:" + isGateway);
        // arg2 is 0, so enabling Wi-Fi gets no retries and a failure there ends the run.
        handler.sendMessage(getStepMessage(MSG_ENABLE_WIFI, 1, 0));
        return true;
    }

    /**
     * True when Util.getDeviceTypeFromSSID returns 22; startConfigDevice stores the result in
     * isGateway.
     */
    private boolean isGatewaySsid(String ssid) {
        return Util.getDeviceTypeFromSSID(ssid) == 22;
    }

    /**
     * Acts only on an active or paused run: it clears both flags and removes queued messages with
     * the saved step's what, so a pending retry or next step of that kind is never handled. Tasks
     * already running are not cancelled here; anything they post later is dropped by MainCallback
     * because configuring is false.
     */
    public synchronized void stopConfigDevice() {
        if (configuring || paused) {
            configuring = false;
            paused = false;
            if (currentStepMessage != null) {
                handler.removeMessages(currentStepMessage.what);
            }
        }
        LogUtils.w(logTag, "stop confiugre");
    }

    /**
     * Completes the run at most once: configuring is cleared before onComplete, so a second
     * MSG_CONFIG_DEVICE_COMPLETE finds it false and only resets paused and the saved message.
     */
    private void finishConfig() {
        // 避免重复调用
        if (configuring && null != stepCallback) {
            configuring = false;
            stepCallback.onComplete(ConvertUtils.convertDeviceToBundle(device, true, true));
        }
        paused = false;
        currentStepMessage = null;
    }

    /**
     * Main-looper callback for every step message. It saves the message, handles steps 1 to 4
     * itself, then passes the message to the delegate flow if one is set. Nothing runs while
     * configuring is false.
     */
    class MainCallback implements Handler.Callback {

        /**
         * Flow chosen in step 4. It is cleared at step 1, so a new run never starts with the
         * previous run's flow.
         */
        private Handler.Callback delegate;

        @Override
        public boolean handleMessage(Message msg) {

            if (isConfiguring()) {
                // Saving first lets each task callback below read the current arg1 and arg2, even
                // though it runs after this method returns.
                saveStepMessage(msg);
                LogUtils.d(logTag, "handleMessage mCurStepMsg what:" + currentStepMessage.what + " arg1:" + currentStepMessage.arg1 + " arg2:" + currentStepMessage.arg2 + " msg what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
                switch (msg.what) {
                    case MSG_ENABLE_WIFI: {
                        LogUtils.d("步骤1开始");
                        reportStep(msg.arg1, MSmartDeviceConfigStep.ENABLE_WIFI,stepCount);

                        delegate = null;
                        // Wi-Fi enabling runs on the AsyncTask pool with a 5000 ms timeout; its
                        // callback posts step 2.
                        EnableWifiTask enableTask = new EnableWifiTask(getContext2(), 5000);
                        enableTask.setCallback(new MSmartCallback() {
                            @Override
                            public void onComplete() {
                                LogUtils.d("步骤1-开启wifi成功");
                                LogUtils.d(logTag, "Enable Wifi Success");
                                // Step 2 is posted with arg2 0, so joining the router is not
                                // retried.
                                handler.sendMessage(getStepMessage(MSG_CONNECT_ROUTER, currentStepMessage.arg1 + 1, 0));
                            }

                            @Override
                            public void onError(MSmartErrorMessage errorMessage) {
                                if (currentStepMessage.arg2 > 0) {
                                    LogUtils.d(logTag, "Enable Wifi failed, retry :" + currentStepMessage.arg2);
                                    retryStep();
                                } else {
                                    LogUtils.d(logTag, "Enable Wifi failed");
                                    notifyError(errorMessage, false);
                                }
                            }
                        });
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(enableTask);
                    }
                    break;
                    case MSG_CONNECT_ROUTER: {
                        LogUtils.d("步骤2开始");
                        reportStep(msg.arg1, MSmartDeviceConfigStep.CONNECT_ROUTER,stepCount);
                        Bundle connectBundle = new Bundle();
                        connectBundle.putString("password", getRouterPassword());
                        // The router's security string is parsed into a SecurityType for the join,
                        // and the password goes in the bundle under "password".
                        WifiMonitor.SecurityType type = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(getRouterSecurityParams());
                        ConnectWifiTask connectTask = new ConnectWifiTask(getContext2(), 10000, getRouterSsid(), type, connectBundle);
                        connectTask.setNeedReConnected(false);
                        connectTask.setCallback(new MSmartCallback() {
                            @Override
                            public void onComplete() {
                                LogUtils.d("步骤2-连接wifi成功");
                                LogUtils.d(logTag, "Connect router success");
                                // Without a BSSID from the caller, the BSSID of the router just
                                // joined is used. The random code is then derived from it and the
                                // router password, and the new flow sends both to the device and
                                // searches by that code. If no BSSID can be read, randomCode stays
                                // as passed in.
                                if (TextUtils.isEmpty(getRouterBssid())) {
                                    setRouterBssid(NetworkUtil.getCurrentBssid(getContext2()));
                                    if (!TextUtils.isEmpty(getRouterBssid())) {
                                        randomCode = DeviceRandomCodeManager.getInstance().getRandomCodeByte(getRouterBssid(), getRouterPassword());
                                        randomCodeStr = Util.bytesToHexString(randomCode);
                                    }
                                }
                                // Step 3 is posted with arg2 0, so the hotspot join is not retried
                                // either.
                                handler.sendMessageDelayed(getStepMessage(MSG_CONNECT_AP, currentStepMessage.arg1 + 1, 0), 0);
                            }

                            @Override
                            public void onError(MSmartErrorMessage errorMessage) {
                                if (currentStepMessage.arg2 > 0) {
                                    LogUtils.d(logTag, "Connect router failed, retry :" + currentStepMessage.arg2);
                                    retryStep();
                                } else {
                                    LogUtils.d(logTag, "Connect router failed and error message = " + errorMessage.getErrorCode());
                                    // A failed join pauses the run instead of stopping it
                                    // (userOperate true), with the router SSID and current step in
                                    // the extras, so the caller can involve the user and then call
                                    // resumeConfigureDevice. A gateway run replaces the code with
                                    // 111105.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ssid", getRouterSsid());
                                    bundle.putInt("step", getCurrentStep());
                                    errorMessage.setExtras(bundle);
                                    if (isGateway) {
                                        errorMessage.setErrorCode(111105);
                                    }
                                    notifyError(errorMessage, true);
                                }
                            }
                        });
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(connectTask);
                    }
                    break;
                    case MSG_CONNECT_AP: {
                        LogUtils.d("步骤3开始");
                        // Reported as a fixed 3 rather than from arg1; reportStep ignores it if
                        // step 3 was already reported.
                        reportStep(3, MSmartDeviceConfigStep.CONNECT_DEVICE_AP,stepCount);
                        LogUtils.d(logTag, "MSG_CONNECT_AP mDeviceSSID:" + getDeviceSsid());
                        Bundle bundle = new Bundle();
                        bundle.putString("password", getDevicePassword());
                        WifiMonitor.SecurityType type2 = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(getDeviceSecurity());
                        ConnectWifiTask connectAPTask = new ConnectWifiTask(getContext2(), 10000, getDeviceSsid(), type2, bundle);
                        connectAPTask.setNeedReConnected(false);
                        connectAPTask.setCallback(new MSmartCallback() {
                            @Override
                            public void onComplete() {
                                LogUtils.d("步骤3-连接AP热点成功");
                                LogUtils.d(logTag, "Connect ap success");
                                // The hotspot scan that follows gets RETRY_MORE, so up to 6
                                // attempts.
                                handler.sendMessageDelayed(getStepMessage(MSG_FIND_DEVICE_IN_AP, currentStepMessage.arg1 + 1, RETRY_MORE), 0);
                            }

                            @Override
                            public void onError(MSmartErrorMessage errorMessage) {
                                if (currentStepMessage.arg2 > 0) {
                                    LogUtils.d(logTag, "Connect ap failed, retry :" + currentStepMessage.arg2);
                                    retryStep();
                                } else {
                                    LogUtils.d(logTag, "Connect ap failed");
                                    // As with the router, a failed hotspot join pauses the run
                                    // with the device SSID in the extras; gateway runs get code
                                    // 111108.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ssid", getDeviceSsid());
                                    errorMessage.setExtras(bundle);
                                    if (isGateway) {
                                        errorMessage.setErrorCode(111108);
                                    }
                                    notifyError(errorMessage, true);
                                }
                            }
                        });
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(connectAPTask);
                    }
                    break;
                    case MSG_FIND_DEVICE_IN_AP: {
                        LogUtils.d("步骤4开始");
                        LogUtils.d(logTag, "MSG_FIND_DEVICE_IN_AP msg.arg2：" + msg.arg2 + " what:" + msg.what);
                        reportStep(4, MSmartDeviceConfigStep.FIND_DEVICE_IN_AP,stepCount);
                        // Accepts only a device whose SSID matches the configured one, ignoring
                        // case, and gives up after 5000 ms.
                        FindLanDeviceTask lanTask = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
                            @Override
                            public boolean accept(DeviceScanResult scanResult) {
                                return scanResult.getDeviceSSID().equalsIgnoreCase(getDeviceSsid());
                            }
                        }, 5000);
                        lanTask.setCallback(new MSmartDataCallback<DeviceScanResult>() {
                            @Override
                            public void onComplete(DeviceScanResult data) {
                                LogUtils.d("步骤4-从局域网中查找");
                                LogUtils.d(logTag, "Find device in ap success!");
                                // The scan hit is kept for step 5's IP and port and fills the
                                // Device: name, SN, ID, type as hex and sub type as a decimal
                                // string.
                                scanResult = data;
                                device.setDeviceName(Utils.getDeviceName(data));
                                device.setDeviceSN(data.getDeviceSN());
                                device.setDeviceID(data.getDeviceID());
                                device.setDeviceType(Util.byteToHexString(data.getDeviceType()));
                                device.setDeviceModelNum(Util.shortToInt(data.getDeviceSubType()) + "");
                                // udp协议版本判断
                                udpVersion = data.getUdpVersion();
                                // Versions 0, 1 and any unknown value take the 12-step legacy
                                // flow; only version 2 takes the 11-step new flow. Every branch
                                // posts step 5 with RETRY_LESS, so the connect is tried up to 3
                                // times.
                                if (0 == udpVersion || 1 == udpVersion) {
                                    delegate = new LegacyFlowCallback();
                                    handler.sendMessageDelayed(getStepMessage(MSG_CONNECT_DEVICE, currentStepMessage.arg1 + 1, RETRY_LESS), 0);
                                    stepCount = 12;
                                } else if (2 == udpVersion) {
                                    delegate = new NewFlowCallback();
                                    handler.sendMessageDelayed(getStepMessage(MSG_CONNECT_DEVICE, currentStepMessage.arg1 + 1, RETRY_LESS), 0);
                                    stepCount = 11;
                                } else {
                                    delegate = new LegacyFlowCallback();
                                    handler.sendMessageDelayed(getStepMessage(MSG_CONNECT_DEVICE, currentStepMessage.arg1 + 1, RETRY_LESS), 0);
                                    stepCount = 12;
                                }
                            }

                            @Override
                            public void onError(MSmartErrorMessage errorMessage) {
                                if (currentStepMessage.arg2 > 0) {
                                    LogUtils.d(logTag, "Find device in ap failed, retry :" + currentStepMessage.arg2);
                                    retryStep();
                                } else {
                                    LogUtils.d(logTag, "Find device in ap failed");
                                    notifyError(errorMessage, false);
                                }
                            }
                        });
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(lanTask);
                    }
                    break;
                }

                // Once step 4 has set a flow, each message is passed on to it, and its switch
                // handles step 5 onwards; the flow's return value becomes this method's.
                if (delegate != null) {
                    return delegate.handleMessage(msg);
                }
            }
            // Returning true marks every message as handled, including those dropped while not
            // configuring.
            return true;
        }
    }

    /**
     * Runs steps 5 to 12 for UDP version 0, 1 or an unknown version: connect to the device over
     * its hotspot, write a device ID if needed, query type info, write router settings, switch the
     * device to station mode, rejoin the router, find the device on LAN or WAN, and bind it on the
     * server.
     */
    class LegacyFlowCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_CONNECT_DEVICE: {
                    LogUtils.d("步骤5开始");
                    reportStep(5, MSmartDeviceConfigStep.CONNECT_DEVICE,stepCount);
                    // This local variable hides the field: the field is set only when onConnected
                    // calls setDeviceChannel, and later steps use the field.
                    DeviceChannel deviceChannel = DevicePoolManager.getInstance().getDeviceChannelBySNAndID(device);
                    deviceChannel.registerDeviceChannelListener(new DeviceChannel.LanDeviceChannelListener() {
                        @Override
                        public void onConnected(DeviceChannel channel) {
                            LogUtils.d("步骤5-连接设备成功");
                            LogUtils.d(logTag, "Connect device success!");
                            // Heartbeats stay off while the phone talks to the device over its
                            // hotspot; step 9 turns them on again just before it sends the switch
                            // request.
                            channel.setHeartBeatEnable(false);
                            setDeviceChannel(channel);
                            // Removing the listener keeps a later connect event on this channel
                            // from posting step 6 again.
                            DeviceApConfigHelper.this.deviceChannel.removeDeviceChannelListener(this);
                            handler.sendMessageDelayed(getStepMessage(MSG_WRITE_ID, currentStepMessage.arg1 + 1, RETRY_MORE), 0);
                        }

                        @Override
                        public void onDisconnected(DeviceChannel channel) {
                            setDeviceChannel(null);
                        }

                        @Override
                        public void onConnectFailed(DeviceChannel channel, int errorCode) {
                            // The listener is removed before retrying, so the retried step, which
                            // registers a new listener, does not leave this one behind.
                            channel.removeDeviceChannelListener(this);
                            if (currentStepMessage.arg2 > 0) {
                                LogUtils.d(logTag, "Connect device failed, retry :" + currentStepMessage.arg2);
                                retryStep();
                            } else {
                                LogUtils.d(logTag, "Connect device failed!");
                                notifyError(new MSmartErrorMessage(4613, "Connect device failed", null), false);
                            }
                        }
                    });
                    // The address comes from the step 4 scan hit; the result of the attempt
                    // arrives through the listener registered above.
                    deviceChannel.updateIpAndPort(scanResult.getDeviceIP(), scanResult.getDevicePort());
                }
                break;

                case MSG_WRITE_ID: {
                    LogUtils.d("步骤6-写入临时id开始");
                    reportStep(6, MSmartDeviceConfigStep.WRITE_DEVICE_ID,stepCount);
                    // SST TCP status is set to 0 here and to 1 at step 10.
                    setSstStatus(device.getDeviceSN(), 0);

                    if (udpVersion == 2) {
                        LogUtils.d("步骤6-写入临时id成功");
                        handler.sendMessage(getStepMessage(MSG_GET_A0, currentStepMessage.arg1 + 1, 0));
                        return true;
                    }

                    // A write is needed only when the device still reports the ID that
                    // createDeviceId returns for null inputs, or "0"; otherwise the scanned ID is
                    // kept and step 7 is posted with RETRY_LESS.
                    String tempID = Utils.createDeviceId(null, null);
                    if (tempID.equals(device.getDeviceID()) || device.getDeviceID().equals("0")) {
                        // Without a connected channel the step is retried while arg2 lasts; the
                        // write itself is sent only over a connected channel.
                        if (deviceChannel == null || !deviceChannel.isConnected()) {
                            if (currentStepMessage.arg2 > 0) {
                                LogUtils.d(logTag, "Write device failed, retry :" + currentStepMessage.arg2);
                                retryStep();
                            } else {
                                LogUtils.d(logTag, "Write device id failed: Device not connected!");
                                notifyError(new MSmartErrorMessage(4612, "Device not connected", null), false);
                            }
                            return true;
                        }

                        // The new ID is built from the device's SN and type, sent in a frame with
                        // codes 67 and -32701, and the reply is parsed as WriteDeviceIDResult.
                        WriteDeviceIDRequest writeDeviceIDRequest = new WriteDeviceIDRequest(device.getDeviceSN(), Utils.createDeviceId(device.getDeviceSN(), device.getDeviceType()));
                        TransportRequest writeDeviceIDTRequest = new TransportRequest(deviceChannel.getDeviceID(), (short) 67, (short) -32701, WifiDatagram.createMessageID(), writeDeviceIDRequest.toBytes());
                        writeDeviceIDTRequest.setNeedResponse(true);

                        transportHelper.transportData(deviceChannel, writeDeviceIDTRequest, new DefaultDataResolver<>(WriteDeviceIDResult.class), new TransportCallback<WriteDeviceIDResult>() {
                            @Override
                            public void onResponseSuccess(TransportResponse<WriteDeviceIDResult> response) {
                                String id = response.getResult().getDeviceID();
                                if (id.length() == 12) {//id 为12位转换为10进制
                                    id = Util.hexToDecString(id);
                                }
                                // The ID is set on both the device and the channel, so later
                                // requests on this channel use it.
                                device.setDeviceID(id);
                                deviceChannel.setDeviceID(id);
                                LogUtils.d(logTag, "Write device id success: " + response.getResult().getDeviceID() + " => " + device.getDeviceID());
                                handler.sendMessageDelayed(getStepMessage(MSG_GET_A0, currentStepMessage.arg1 + 1, RETRY_MORE), 0);
                            }

                            @Override
                            public void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                                // Error 4610 sends the run back to step 5 with the same arg1 and
                                // RETRY_LESS, reconnecting before step 6 runs again; other errors
                                // use this step's retry budget.
                                if (errorCode == 4610) {
                                    handler.sendMessageDelayed(getStepMessage(MSG_CONNECT_DEVICE, currentStepMessage.arg1, RETRY_LESS), 0);
                                } else if (currentStepMessage.arg2 > 0) {
                                    LogUtils.d(logTag, "Write device failed, retry :" + currentStepMessage.arg2);
                                    retryStep();
                                } else {
                                    LogUtils.d(logTag, "Write device id failed: " + errorMessage);
                                    notifyError(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                                }
                            }
                        });
                    } else {
                        LogUtils.d(logTag, "No need write device id: " + device.getDeviceID());
                        handler.sendMessageDelayed(getStepMessage(MSG_GET_A0, currentStepMessage.arg1 + 1, RETRY_LESS), 0);
                    }
                }
                break;
                case MSG_GET_A0: {
                    LogUtils.d("步骤7-获取设备信息开始");
                    reportStep(7, MSmartDeviceConfigStep.GET_DEVICE_BASIC_INFO,stepCount);
                    if (udpVersion == 2) {
                        LogUtils.i("步骤7，获取设备基本信息=========第三代配网走到这一步并不执行具体任务=========");
                        handler.sendMessage(getStepMessage(MSG_WRITE_WIFI_CONFIG, currentStepMessage.arg1 + 1, 0));
                        return true;
                    }
                    LogUtils.i("步骤7，获取设备基本信息=========非第三代配网========");
                    // Unlike steps 5 and 6, a missing channel here ends the run at once, with no
                    // retry.
                    if (deviceChannel == null || !deviceChannel.isConnected()) {
                        LogUtils.d(logTag, "Get device basic info failed: Device not connected");
                        notifyError(new MSmartErrorMessage(4612, "Device not connected", null), false);
                        return true;
                    }

                    // 0xA0 query for the device type and sub type
                    DeviceCommandRequest getA0Request = new DeviceCommandRequest(scanResult.getDeviceType(), UartDatagram.createMessageID(), (byte) -96, new byte[19]);
                    // The request carries the scanned type, a UART message ID and a 19-byte zero
                    // body, wrapped in a transport frame with codes 32 and -32736.
                    TransportRequest getA0TRequest = new TransportRequest(deviceChannel.getDeviceID(), (short) 32, (short) -32736, WifiDatagram.createMessageID(), getA0Request.toBytes());
                    getA0TRequest.setNeedResponse(true);

                    transportHelper.transportData(deviceChannel, getA0TRequest, new DefaultDataResolver<>(GetA0InfoResult.class), new TransportCallback<GetA0InfoResult>() {
                        @Override
                        public void onResponseSuccess(TransportResponse<GetA0InfoResult> response) {
                            // Type and sub type from the reply overwrite the values taken from the
                            // scan.
                            device.setDeviceType(Util.byteToHexString(response.getResult().getDeviceType()));
                            short subType = response.getResult().getDeviceSubType();
                            device.setDeviceModelNum(Util.shortToInt(subType) + "");
                            LogUtils.d(logTag, "Get device basic info success,deviceType: " + device.getDeviceType() + "  subType: " + device.getDeviceModelNum());
                            handler.sendMessageDelayed(getStepMessage(MSG_WRITE_WIFI_CONFIG, currentStepMessage.arg1 + 1, 0), 0);
                        }

                        @Override
                        public void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                            // 4610 and 4611 do not end the run: it moves on to writing the Wi-Fi
                            // config and keeps the type values from the scan.
                            if (errorCode == 4610 || errorCode == 4611) {
                                handler.sendMessageDelayed(getStepMessage(MSG_WRITE_WIFI_CONFIG, currentStepMessage.arg1 + 1, 0), 0);
                            } else if (currentStepMessage.arg2 > 0) {
                                LogUtils.d(logTag, "Get device basic info failed, retry :" + currentStepMessage.arg2);
                                retryStep();
                            } else {
                                LogUtils.d(logTag, "Get device basic info failed!");
                                notifyError(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                            }
                        }
                    });
                }
                break;
                case MSG_WRITE_WIFI_CONFIG: {
                    LogUtils.d("步骤8-写入wifi连接配置参数开始");
                    reportStep(8, MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION,stepCount);
                    if (deviceChannel == null || !deviceChannel.isConnected()) {
                        LogUtils.d(logTag, "Write wifi config failed: Device not connected ");
                        notifyError(new MSmartErrorMessage(4612, "Device not connected", null), false);
                        return true;
                    }

                    // Maps the router security to the byte sent to the device: WEP gives 1, PSK 2,
                    // open 0. Any other type ends the run with ERROR_CODE_NOT_SUPPORT_ROUTER (-3).
                    // For example, a PSK router sends 2.
                    int securityType = 2;
                    WifiMonitor.SecurityType type = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(getRouterSecurityParams());
                    if (type == WifiMonitor.SecurityType.SECURITY_TYPE_WEP) {
                        securityType = 1;
                    } else if (WifiMonitor.SecurityType.SECURITY_TYPE_PSK == type) {
                        securityType = 2;
                    } else if (WifiMonitor.SecurityType.SECURITY_TYPE_NONE == type) {
                        securityType = 0;
                    } else {
                        notifyError(new MSmartErrorMessage(ERROR_CODE_NOT_SUPPORT_ROUTER, "Not supported router security", null), false);
                        return true;
                    }

                    WriteWifiCfgRequest writeWifiCfgRequest = new WriteWifiCfgRequest(getRouterSsid(), getRouterPassword(), (byte) securityType);
                    TransportRequest writeWifiCfgTRequest = new TransportRequest(deviceChannel.getDeviceID(), (short) 104, (short) -32664, WifiDatagram.createMessageID(), writeWifiCfgRequest.toBytes());
                    writeWifiCfgTRequest.setNeedResponse(true);

                    transportHelper.transportData(deviceChannel, writeWifiCfgTRequest, null, new TransportCallback<WriteWifiCfgResult>() {
                        @Override
                        public void onResponseSuccess(TransportResponse<WriteWifiCfgResult> response) {
                            LogUtils.d("步骤8-写入wifi连接配置参数成功");
                            LogUtils.d(logTag, "Write wifi config success!");
                            handler.sendMessageDelayed(getStepMessage(MSG_SWITCH_AP_TO_STA, currentStepMessage.arg1 + 1, RETRY_LESS), 0);
                        }

                        @Override
                        public void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                            // Errors 4612 and 4608 still move on to the switch step with
                            // RETRY_LESS; any other error uses this step's retry budget.
                            if (errorCode == 4612 || errorCode == 4608) {
                                handler.sendMessageDelayed(getStepMessage(MSG_SWITCH_AP_TO_STA, msg.arg1 + 1, RETRY_LESS), 0);
                            } else if (currentStepMessage.arg2 > 0) {
                                LogUtils.d(logTag, "Write wifi config failed, retry :" + currentStepMessage.arg2);
                                retryStep();
                            } else {
                                LogUtils.d(logTag, "Write wifi config failed!");
                                notifyError(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                            }
                        }

                    });
                }
                break;
                case MSG_SWITCH_AP_TO_STA: {
                    LogUtils.d("步骤9-切换到STA模式开始");
                    reportStep(9, MSmartDeviceConfigStep.SWITCH_STA,stepCount);
                    // With UDP version 2 no switch request is sent and step 10 follows directly.
                    if (udpVersion == 2) {
                        LogUtils.d("步骤9-切换到STA模式成功");
                        handler.sendMessageDelayed(getStepMessage(MSG_RECONNECT_ROUTER, currentStepMessage.arg1 + 1, 0), 0);
                        return true;
                    }

                    if (deviceChannel == null || !deviceChannel.isConnected()) {
                        LogUtils.d(logTag, "Switch ap to sta failed: Device not connected");
                        notifyError(new MSmartErrorMessage(4612, "Device not connected", null), false);
                        return true;
                    }

                    // Heartbeats resume before the switch request. That request does not set the
                    // need-response flag, and its success callback posts step 10 with no retries.
                    deviceChannel.setHeartBeatEnable(true);
                    SwitchAPToSTARequest switchAPToSTARequest = new SwitchAPToSTARequest();
                    TransportRequest switchAPToSTATransportRequest = new TransportRequest(deviceChannel.getDeviceID(), (short) 129, (short) -32639, WifiDatagram.createMessageID(), switchAPToSTARequest.toBytes());

                    transportHelper.transportData(deviceChannel, switchAPToSTATransportRequest, null, new TransportCallback<SwitchAPToSTAResult>() {
                        @Override
                        public void onResponseSuccess(TransportResponse<SwitchAPToSTAResult> response) {
                            LogUtils.d(logTag, "Switch ap to sta success!");
                            handler.sendMessageDelayed(getStepMessage(MSG_RECONNECT_ROUTER, currentStepMessage.arg1 + 1, 0), 0);
                        }

                        @Override
                        public void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                            if (currentStepMessage.arg2 > 0) {
                                LogUtils.d(logTag, "Switch ap to sta failed, retry :" + currentStepMessage.arg2);
                                retryStep();
                            } else {
                                LogUtils.d(logTag, "Switch ap to sta failed");
                                notifyError(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                            }
                        }
                    });
                }
                break;
                case MSG_RECONNECT_ROUTER: {
                    LogUtils.d("步骤10-重新连接路由器开始");
                    reportStep(10, MSmartDeviceConfigStep.RECONNECT_ROUTER,stepCount);
                    // SST TCP status changes from 0, set at step 6, to 1 before the phone rejoins
                    // the router.
                    setSstStatus(device.getDeviceSN(), 1);
                    Bundle connectBundle = new Bundle();
                    connectBundle.putString("password", getRouterPassword());
                    WifiMonitor.SecurityType type = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(getRouterSecurityParams());
                    ConnectWifiTask connectTask = new ConnectWifiTask(getContext2(), 10000, getRouterSsid(), type, connectBundle);
                    connectTask.setNeedReConnected(false);
                    connectTask.setCallback(new MSmartCallback() {
                        @Override
                        public void onComplete() {
                            LogUtils.d(logTag, "Reconnect router success");
                            LogUtils.d("步骤10-重新连接路由器成功");
                            // The search step is posted with 3 retries.
                            handler.sendMessageDelayed(getStepMessage(MSG_FIND_DEVICE_IN_ROUTER, currentStepMessage.arg1 + 1, 3), 0);
                        }

                        @Override
                        public void onError(MSmartErrorMessage errorMessage) {
                            if (currentStepMessage.arg2 > 0) {
                                LogUtils.d(logTag, "Reconnect router failed, retry :" + currentStepMessage.arg2);
                                retryStep();
                            } else {
                                // Once retries run out, the run is paused with the router SSID in
                                // the extras, as in step 2.
                                LogUtils.d(logTag, "Reconnect router failed, user operate!");
                                Bundle bundle = new Bundle();
                                bundle.putString("ssid", getRouterSsid());
                                errorMessage.setExtras(bundle);
                                notifyError(errorMessage, true);
                            }
                        }
                    });
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(connectTask);
                }
                break;

                case MSG_FIND_DEVICE_IN_ROUTER: {

                    LogUtils.d("步骤11-在局域网中查找设备信息开始");
                    LogUtils.d(logTag, "MSG_FIND_DEVICE_IN_ROUTER msg.arg2: " + msg.arg2 + " nsg.what:" + msg.what);
                    reportStep(11, MSmartDeviceConfigStep.FIND_DEVICE_IN_ROUTER,stepCount);
                    // The LAN search matches the device by SSID and the WAN search by serial
                    // number. Both run for up to 180000 ms, and whichever succeeds first ends the
                    // step through onFindResult.
                    lanFindTask = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
                        @Override
                        public boolean accept(DeviceScanResult scanResult) {
                            return scanResult.getDeviceSSID().equalsIgnoreCase(getDeviceSsid());
                        }
                    }, 180000);

                    lanFindTask.setCallback(new MSmartDataCallback<DeviceScanResult>() {
                        @Override
                        public void onComplete(DeviceScanResult data) {
                            LogUtils.d("步骤11-在局域网中查找设备信息成功");
                            LogUtils.d(logTag, "Find device in router success by lan");
                            scanResult = data;
                            device.setDeviceName(Utils.getDeviceName(data));
                            device.setDeviceSN(data.getDeviceSN());
                            device.setDeviceID(data.getDeviceID());
                            // The next step number is one past the saved arg1, e.g. 11 becomes 12
                            // for MSG_ACTIVE_DEVICE.
                            onFindResult(true, true, device, null, currentStepMessage.arg1 + 1);
                        }

                        @Override
                        public void onError(MSmartErrorMessage errorMessage) {
                            if (currentStepMessage.arg2 > 0) {
                                LogUtils.d(logTag, "Find device in router failed, retry :" + currentStepMessage.arg2);
                                retryStep();
                            } else {
                                LogUtils.d(logTag, "Find device in router failed!");
                                // When retries run out, only the LAN side reports failure;
                                // onFindResult fails the run only once the WAN search has ended
                                // too.
                                onFindResult(false, true, null, errorMessage, -1);
                            }
                        }
                    });
                    executor.execute(lanFindTask);
                    wanFindTask = new FindWanDeviceTask(new FindWanDeviceTask.DeviceFilter() {
                        @Override
                        public boolean accept(String sn) {
                            // Matches only the SN found in the hotspot scan; an empty SN is never
                            // accepted.
                            return (!TextUtils.isEmpty(sn) && sn.equalsIgnoreCase(device.getDeviceSN()));
                        }
                    }, device.getDeviceSN(), "0", 180000, false);
                    wanFindTask.setCallback(new MSmartDataCallback<Device>() {
                        @Override
                        public void onComplete(Device data) {
                            LogUtils.d("步骤11-在广域网中查找设备信息成功");
                            LogUtils.d(logTag, "Find device in router success by wan");
                            // Passes this.device itself, so onFindResult copies it onto itself and
                            // the values from the scan and the ID write stay.
                            onFindResult(true, false, device, null, currentStepMessage.arg1 + 1);
                        }

                        @Override
                        public void onError(MSmartErrorMessage errorMessage) {
                            onFindResult(true, false, null, errorMessage, -1);
                        }
                    });
                    LogUtils.d("步骤11-在广域网中查找设备信息开始");
                    executor.execute(wanFindTask);
                }

                break;

                case MSG_ACTIVE_DEVICE: {
                    LogUtils.d("步骤12-激活设备开始");
                    reportStep(12, MSmartDeviceConfigStep.ACTIVE_DEVICE,stepCount);

                    // When the scans gave no name, one is built from a header chosen by device
                    // type, plus the SN and SSID.
                    if (TextUtils.isEmpty(device.getDeviceName())) {
                        String deviceName = Utils.createDeviceName(DeviceNameHeaderGenerater.getDeviceNameHeaderByType(device.getDeviceType()), device.getDeviceSN(), device.getDeviceSSID());
                        device.setDeviceName(deviceName);
                    }

                    // On success, the device code the server returns replaces the local ID in the device and in
                    // the device pool. An internal 4101 event is then dispatched; a non-zero error
                    // from it fails the run, otherwise configuration completes.
                    B2BServerManager.bindDeviceB2B(0, device.getDeviceID(), device.getDeviceSN(), device.getDeviceName(), device.getDeviceType0x(), device.getDeviceModelNum(), true, 1000, null, device.getDeviceDescription(), houseId, msgId, new MSmartDataCallback<Object>() {
                        @Override
                        public void onComplete(Object data) {
                            device.setDeviceID((String) data);
                            DevicePoolManager.getInstance().updateDeviceIDBySN(device.getDeviceSN(), device.getDeviceID());

                            // 发送绑定设备的内部事件
                            MSmartEvent event = new MSmartEvent(4101, "Bind Device");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("device", device);
                            bundle.putSerializable("deviceScanResult", scanResult);
                            event.setExtraData(bundle);
                            MSmartErrorMessage result = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
                            LogUtils.d(logTag, "Bind device on server ! " + result);
                            if (result != null && result.getErrorCode() != 0) {
                                LogUtils.d("步骤12-激活设备失败");
                                notifyError(result, false);
                                return;
                            }
                            LogUtils.d("步骤12-激活设备成功");
                            // Completion goes through the handler, so finishConfig runs on the
                            // main thread and only while configuring is still true.
                            handler.sendEmptyMessage(MSG_CONFIG_DEVICE_COMPLETE);
                        }

                        @Override
                        public void onError(MSmartErrorMessage errorMessage) {
                            LogUtils.d("步骤12-激活设备失败");
                            notifyError(errorMessage, false);
                        }
                    });
                }
                break;

                case MSG_CONFIG_DEVICE_COMPLETE: {
                    finishConfig();
                }
                break;

                // Reached for any step code this flow does not handle; it is only logged.
                default: {
                    LogUtils.w(logTag, "should not be here!!! msg.what:" + msg.what);
                }
            }
            return true;
        }
    }

    /**
     * Runs steps 5 to 11 for UDP version 2: connect to the device, write Wi-Fi settings with the
     * router BSSID and random code, rejoin the router, find the device by that code on LAN and WAN
     * (WAN only for gateways), then bind. No ID write, A0 query or switch request is sent while
     * udpVersion is 2, and only the connect step has retries.
     */
    class NewFlowCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CONNECT_DEVICE: {
                    LogUtils.d(logTag, "步骤5，连接设备，重试1次，每次连接超时时间默认3s，不支持用户手动操作");
                    reportStep(5, MSmartDeviceConfigStep.CONNECT_DEVICE,stepCount);
                    // The channel comes from getNewDeviceChannelBySNAndID; as in the legacy flow,
                    // the field is set only in onConnected.
                    DeviceChannel deviceChannel = DevicePoolManager.getInstance().getNewDeviceChannelBySNAndID(device);
                    deviceChannel.registerDeviceChannelListener(new DeviceChannel.LanDeviceChannelListener() {
                        @Override
                        public void onConnected(DeviceChannel channel) {
                            LogUtils.d(logTag, "步骤5，连接设备成功");
                            LogUtils.d(logTag, "Connect device success!");
                            channel.setHeartBeatEnable(false);
                            setDeviceChannel(channel);
                            DeviceApConfigHelper.this.deviceChannel.removeDeviceChannelListener(this);
                            // The next step is numbered from msg.arg1 of the message that started
                            // this attempt, and step 6 gets no retries.
                            handler.sendMessageDelayed(getStepMessage(MSG_WRITE_ID, msg.arg1 + 1, RETRY_NONE), 0);
                        }

                        @Override
                        public void onDisconnected(DeviceChannel channel) {
                            setDeviceChannel(null);
                        }

                        @Override
                        public void onConnectFailed(DeviceChannel channel, int errorCode) {
                            LogUtils.d(logTag, "步骤5，连接设备失败 errorCode : " + errorCode);
                            channel.removeDeviceChannelListener(this);
                            if (currentStepMessage.arg2 > 0) {
                                LogUtils.d(logTag, "Connect device failed,remain retry: " + currentStepMessage.arg2);
                                retryStep();
                            } else {
                                LogUtils.d(logTag, "Connect device failed!");
                                notifyError(new MSmartErrorMessage(4613, "Connect device failed", null), false);
                            }
                        }
                    });
                    deviceChannel.updateIpAndPort(scanResult.getDeviceIP(), scanResult.getDevicePort());
                }
                break;
                case MSG_WRITE_ID: {
                    LogUtils.d(logTag, "步骤6，写入临时id开始");
                    reportStep(6, MSmartDeviceConfigStep.WRITE_DEVICE_ID,stepCount);
                    // Version 2 is the only version that selects this flow; with it the ID write
                    // is skipped and step 7 is posted at once.
                    if (udpVersion == 2) {
                        LogUtils.d(logTag, "步骤6，写入临时id成功");
                        handler.sendMessageDelayed(getStepMessage(MSG_WRITE_WIFI_CONFIG, msg.arg1 + 1, 0), 0);
                        return true;
                    }

                    String tempID = Utils.createDeviceId(null, null);
                    // For other versions the rule matches the legacy flow: an ID is written only
                    // when the device holds the null-input default ID or "0". Here a missing
                    // channel or a failed write ends the run with no retry.
                    if (!tempID.equals(device.getDeviceID()) && !device.getDeviceID().equals("0")) {
                        LogUtils.d(logTag, "No need write device id: " + device.getDeviceID());
                        handler.sendMessage(getStepMessage(MSG_WRITE_WIFI_CONFIG, msg.arg1 + 1, 0));
                        return true;
                    }

                    if (deviceChannel == null || !deviceChannel.isConnected()) {
                        notifyError(new MSmartErrorMessage(4612, "Device not connected", null), false);
                        return true;
                    }

                    WriteDeviceIDRequest writeDeviceIDRequest = new WriteDeviceIDRequest(device.getDeviceSN(), Utils.createDeviceId(device.getDeviceSN(), device.getDeviceType()));
                    TransportRequest writeDeviceIDTRequest = new TransportRequest(deviceChannel.getDeviceID(), (short) 67, (short) -32701, WifiDatagram.createMessageID(), writeDeviceIDRequest.toBytes());
                    writeDeviceIDTRequest.setNeedResponse(true);

                    transportHelper.transportData(deviceChannel, writeDeviceIDTRequest, new DefaultDataResolver<>(WriteDeviceIDResult.class), new TransportCallback<WriteDeviceIDResult>() {
                        @Override
                        public void onResponseSuccess(TransportResponse<WriteDeviceIDResult> response) {
                            // The returned ID is stored on the device as received, and step 7 is
                            // posted with no retries.
                            device.setDeviceID(response.getResult().getDeviceID());
                            LogUtils.d(logTag, "Write device id success: " + device.getDeviceID());
                            handler.sendMessage(getStepMessage(MSG_WRITE_WIFI_CONFIG, msg.arg1 + 1, 0));
                        }

                        @Override
                        public void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                            LogUtils.d(logTag, "Write device id failed: " + errorMessage);
                            notifyError(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                        }
                    });
                }
                break;
                case MSG_WRITE_WIFI_CONFIG: {
                    LogUtils.d(logTag, "步骤7，写入wifi连接配置参数开始");
                    reportStep(7, MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION,stepCount);
                    if (deviceChannel == null || !deviceChannel.isConnected()) {
                        notifyError(new MSmartErrorMessage(4612, "Device not connected", null), false);
                        return true;
                    }

                    LogUtils.d("写入WIFI连接配置参数 mRouterSSID : " + getRouterSsid() + " , mRouterBSSID : " + getRouterBssid());
                    // The random code bytes are logged as signed decimals with two spaces after
                    // each, e.g. {12, -3} logs as "12  -3  ".
                    StringBuilder builder = new StringBuilder();
                    for (byte b : randomCode) {
                        builder.append(b);
                        builder.append("  ");
                    }
                    LogUtils.d("写入wifi的随机数 ：" + builder.toString());

                    // Unlike the legacy WriteWifiCfgRequest, this request carries the router BSSID
                    // and the random code that step 10's searches match, and no security byte.
                    WifiConfigRequest wifiConfigRequest = new WifiConfigRequest(getRouterSsid(), getRouterPassword(), getRouterBssid(), randomCode);
                    TransportRequest wifiConfigTRequest = new TransportRequest(deviceChannel.getDeviceID(), (short) 112, (short) -32656, WifiDatagram.createMessageID(), wifiConfigRequest.toBytes());

                    transportHelper.transportData(deviceChannel, wifiConfigTRequest, null, new TransportCallback<WifiConfigResult>() {
                        @Override
                        public void onResponseSuccess(TransportResponse<WifiConfigResult> response) {
                            LogUtils.d(logTag, "Write wifi config success!");
                            LogUtils.d(logTag, "步骤7，写入wifi连接配置信息成功");
                            handler.sendMessageDelayed(getStepMessage(MSG_SWITCH_AP_TO_STA, msg.arg1 + 1, RETRY_LESS), 0);
                        }

                        @Override
                        public void onResponseFailure(int errorCode, String errorMessage, Bundle extraData) {
                            LogUtils.d(logTag, "Write wifi config error ! errCode:" + errorCode);
                            // 4612 and 4608 move on to step 8 as if the write had worked; any
                            // other error ends the run.
                            if (errorCode == 4612 || errorCode == 4608) {
                                handler.sendMessageDelayed(getStepMessage(MSG_SWITCH_AP_TO_STA, msg.arg1 + 1, RETRY_LESS), 0);
                            } else {
                                notifyError(new MSmartErrorMessage(errorCode, errorMessage, extraData), false);
                            }
                        }
                    });
                }
                break;
                case MSG_SWITCH_AP_TO_STA: {
                    LogUtils.d(logTag, "步骤8，切换到AP热点模式开始");
                    reportStep(8, MSmartDeviceConfigStep.SWITCH_STA,stepCount);
                    // Only the heartbeat changes here: no request goes to the device, and step 9
                    // is posted only when udpVersion is 2.
                    if (null != deviceChannel) {
                        deviceChannel.setHeartBeatEnable(true);
                    }
                    if (udpVersion == 2) {
                        LogUtils.d(logTag, "步骤8，切换到AP热点模式成功");
                        handler.sendMessageDelayed(getStepMessage(MSG_RECONNECT_ROUTER, msg.arg1 + 1, 0), 0);
                    }
                }
                break;
                case MSG_RECONNECT_ROUTER: {
                    LogUtils.d(logTag, "步骤9，重新连接路由器开始");
                    reportStep(9, MSmartDeviceConfigStep.RECONNECT_ROUTER,stepCount);
                    Bundle connectBundle = new Bundle();
                    connectBundle.putString("password", getRouterPassword());
                    WifiMonitor.SecurityType type = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(getRouterSecurityParams());
                    ConnectWifiTask connectTask = new ConnectWifiTask(getContext2(), 10000, getRouterSsid(), type, connectBundle);
                    connectTask.setNeedReConnected(false);
                    connectTask.setCallback(new MSmartCallback() {
                        @Override
                        public void onComplete() {
                            LogUtils.d(logTag, "步骤9，重新连接路由器成功");
                            LogUtils.d(logTag, "Reconnect router success");
                            // Step 10 is posted with zero retries.
                            handler.sendMessage(getStepMessage(MSG_FIND_DEVICE_BY_RANDOM_CODE_IN_WAN_LAN, msg.arg1 + 1, 0));
                        }

                        @Override
                        public void onError(MSmartErrorMessage errorMessage) {
                            // No retry here: the first failure pauses the run for the user, with
                            // the router SSID and step in the extras and 111105 for gateways.
                            LogUtils.d(logTag, "Reconnect router failed");
                            Bundle bundle = new Bundle();
                            bundle.putString("ssid", getRouterSsid());
                            bundle.putInt("step", getCurrentStep());
                            errorMessage.setExtras(bundle);
                            if (isGateway) {
                                errorMessage.setErrorCode(111105);
                            }
                            notifyError(errorMessage, true);
                        }
                    });
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(connectTask);
                }
                break;
                case MSG_FIND_DEVICE_BY_RANDOM_CODE_IN_WAN_LAN: {
                    LogUtils.e(logTag, "KKKK 步骤10，在路由器和广域网中找设备，不重试，查找90s"
                            + " mIsGateway : " + isGateway);
                    reportStep(10, MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN_LAN,stepCount);
                    //If device is not a gateway, find it in lan and wan.
                    //Otherwise find device in wan only.
                    if (!isGateway) {
                        // The LAN filter compares each scan's reported random code with
                        // randomCodeStr, the hex form computed at step 2 or the string the caller
                        // passed.
                        lanFindTask = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
                            @Override
                            public boolean accept(DeviceScanResult scanResult) {
                                LogUtils.d("FindLanDeviceTask accept ssid:" + scanResult.getDeviceSSID() + " random:" + scanResult.getRandomCode());
                                LogUtils.d("mIsGateway : " + isGateway + " , mDeviceSSID : " + getDeviceSsid() + " , scanResult.getDeviceSSID() : " + scanResult.getDeviceSSID());
                                if (isGateway) {
                                    return getDeviceSsid().equals(scanResult.getDeviceSSID());
                                }
                                return randomCodeStr.equals(scanResult.getRandomCode());
                            }
                        }, 180000);
                        lanFindTask.setCallback(new MSmartDataCallback<DeviceScanResult>() {
                            @Override
                            public void onComplete(DeviceScanResult data) {
                                LogUtils.d(logTag, "Find device in router success!");
                                scanResult = data;
                                Device findDevice = new Device();
                                findDevice.setDeviceSN(data.getDeviceSN());
                                findDevice.setDeviceType(Util.byteToHexString(data.getDeviceType()));
                                findDevice.setDeviceModelNum(Util.shortToInt(data.getDeviceSubType()) + "");
                                findDevice.setDeviceID(data.getDeviceID());
                                // MSG_FIND_DEVICE_IN_ROUTER (11) is passed as the step number of
                                // the MSG_ACTIVE_DEVICE message.
                                onFindResult(true, true, findDevice, null, MSG_FIND_DEVICE_IN_ROUTER);
                            }

                            @Override
                            public void onError(MSmartErrorMessage errorMessage) {
                                LogUtils.d(logTag, "Find device in router failed!" + errorMessage.getErrorCode() + " " + errorMessage.getErrorMessage());
                                onFindResult(false, true, null, errorMessage, -1);
                            }
                        });
                    }

                    LogUtils.d(logTag, "步骤10，在广域网中查找设备开始");
                    wanFindTask = new FindWanDeviceTask(new FindWanDeviceTask.DeviceFilter() {
                        @Override
                        public boolean accept(String sn) {
                            LogUtils.d(logTag, "find wan device accept :" + sn);
                            // Every SN passes this filter, so any result the WAN search delivers
                            // reaches onComplete below.
                            return true;
                        }
                    }, device.getDeviceSN(), randomCodeStr, 180000, isGateway);
                    wanFindTask.setCallback(new MSmartDataCallback<Device>() {
                        @Override
                        public void onComplete(Device data) {
                            LogUtils.d(logTag, "步骤10，在广域网中查找设备成功");
                            String sn = data.getDeviceSN();
                            LogUtils.d(logTag, "find wan device success :" + sn);
                            // An empty SN fails the WAN side with code 5891.
                            if (TextUtils.isEmpty(sn)) {
                                onFindResult(false, false, null, new MSmartErrorMessage(5891, "sn data no contians [#] " + sn, null), -1);
                                return;
                            }
                            // A result of the form "sn#info" ends the search; info needs at least
                            // 18 characters. Characters 12 and 13 give the type, shown with "0x"
                            // before them; 16 and 17 give the model number; the ID source joins
                            // the type with 4 SN characters ending 4 before its end. Example: a
                            // 32-character SN gives deviceId from its characters 24 to 27.
                            if (sn.indexOf("#") != -1) {
                                //正式完成设备搜索
                                String deviceSn = sn.split("#")[0];
                                String deviceType = sn.split("#")[1];
                                String devType = deviceType.substring(12, 14);
                                String subType = deviceType.substring(16, 18);

                                String deviceType0x = "0x" + devType;
                                String deviceId = deviceSn.substring(deviceSn.length() - 8, deviceSn.length() - 4);
                                String deviceIDSrc = "midea_" + deviceType.substring(12, 14) + "_" + deviceId;

                                Device findDevice = new Device();
                                findDevice.setDeviceName(Utils.getDeviceName(deviceType0x, deviceSn));
                                findDevice.setDeviceSN(deviceSn);
                                findDevice.setDeviceType(deviceType0x);
                                findDevice.setDeviceModelNum(subType);
                                findDevice.setDeviceID(Util.getDeviceId(deviceIDSrc, deviceSn));
                                onFindResult(true, false, findDevice, null, MSG_FIND_DEVICE_IN_ROUTER);
                            } else {
                                LogUtils.w(logTag, "sn data no contians [#] " + sn);
                                // Without "#", only a gateway is accepted: the plain SN becomes
                                // the device SN, the type is fixed to "0x16", the model depends on
                                // the gateway's generation, and the device is bound here with the
                                // verification code from the WAN result.
                                if (isGateway) {
                                    device.setDeviceSN(sn);
                                    boolean isChinese = SDKContext.getInstance().getContext().getResources().getConfiguration().locale.getLanguage().endsWith(chineseLanguage);
                                    device.setDeviceName(data.getDeviceName());
                                    device.setDeviceType("0x16");
                                    if (SecondGateWayUtils.isSecondGateWayDevice(sn)) {
                                        device.setDeviceModelNum("MSGW-GA014");//二代网关
                                    } else {
                                        device.setDeviceModelNum("0");//一代网关
                                    }
                                    LogUtils.d(logTag, "步骤11，激活设备开始");
                                    B2BServerManager.bindDeviceB2B(0, data.getDeviceID(), device.getDeviceSN(), device.getDeviceName(), device.getDeviceType(), data.getDeviceModelNum(), false, 1000, data.getVerificationCode(), "", houseId, msgId, new MSmartDataCallback<Object>() {

                                        @Override
                                        public void onComplete(Object data) {
                                            LogUtils.d(logTag, "步骤11，激活设备成功");
                                            // Only a non-empty String ID moves on to
                                            // MSG_ACTIVE_DEVICE, which for a gateway completes the
                                            // run at once; any other reply posts nothing.
                                            if (data != null && data instanceof String) {
                                                String devId = (String) data;
                                                if (!TextUtils.isEmpty(devId)) {
                                                    device.setDeviceID(devId);
                                                    DevicePoolManager.getInstance().updateDeviceIDBySN(device.getDeviceSN(), device.getDeviceID());
                                                    LogUtils.i(logTag, "激活成功");
                                                    handler.sendEmptyMessage(MSG_ACTIVE_DEVICE);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(MSmartErrorMessage errorMessage) {
                                            LogUtils.w(logTag, "激活失败：errorCode = " + errorMessage.getErrorCode() + ", errorMsg = " + errorMessage.getErrorMessage());
                                            // A bind failure is reported as a WAN search failure
                                            // with code 5891, and since a gateway run has no LAN
                                            // search, the run stops with that code rather than the
                                            // server's.
                                            onFindResult(false, false, null, new MSmartErrorMessage(5891, "sn data no contians [#] " + data.getDeviceSN(), null), -1);
                                        }
                                    });
                                } else {
                                    onFindResult(false, false, null, new MSmartErrorMessage(5891, "sn data no contians [#] " + sn, null), -1);
                                }
                            }
                        }


                        @Override
                        public void onError(MSmartErrorMessage errorMessage) {
                            LogUtils.e(logTag, "find wan device failed !: " + errorMessage.toString());
                            onFindResult(false, false, null, errorMessage, -1);
                        }
                    });
                    // The WAN search starts before the LAN one; both run on the AsyncTask pool,
                    // not on the legacy flow's single-thread executor.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(wanFindTask);
                    if (!isGateway) {
                        LogUtils.d(logTag, "wifi家电开启局域网扫描设备的任务");
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(lanFindTask);
                    }
                }

                break;
                case MSG_ACTIVE_DEVICE: {
                    reportStep(11, MSmartDeviceConfigStep.ACTIVE_DEVICE,stepCount);
                    // A gateway was already bound in step 10, so it goes straight to completion.
                    if (isGateway) {
                        handler.sendEmptyMessage(MSG_CONFIG_DEVICE_COMPLETE);
                        return true;
                    }

                    // As in the legacy flow, a missing name is generated from the type header, SN
                    // and SSID before binding.
                    if (TextUtils.isEmpty(device.getDeviceName())) {
                        String deviceName = Utils.createDeviceName(DeviceNameHeaderGenerater.getDeviceNameHeaderByType(device.getDeviceType()), device.getDeviceSN(), device.getDeviceSSID());
                        LogUtils.i(logTag, "配网设备名为空......自动生成设备名：" + deviceName);
                        device.setDeviceName(deviceName);
                    }

                    B2BServerManager.bindDeviceB2B(0, device.getDeviceID(), device.getDeviceSN(), device.getDeviceName(), device.getDeviceType0x(), device.getDeviceModelNum(), true, 1000, null, device.getDeviceDescription(), houseId, msgId, new MSmartDataCallback<Object>() {
                        @Override
                        public void onComplete(Object data) {
                            device.setDeviceID((String) data);
                            DevicePoolManager.getInstance().updateDeviceIDBySN(device.getDeviceSN(), device.getDeviceID());

                            // 发送绑定设备的内部事件
                            MSmartEvent event = new MSmartEvent(4101, "Bind Device");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("device", device);
                            bundle.putSerializable("deviceScanResult", scanResult);
                            event.setExtraData(bundle);
                            MSmartErrorMessage result = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
                            LogUtils.d(logTag, "Bind device on server ! " + result);
                            if (result != null && result.getErrorCode() != 0) {
                                notifyError(result, false);
                                return;
                            }
                            handler.sendEmptyMessage(MSG_CONFIG_DEVICE_COMPLETE);
                        }

                        @Override
                        public void onError(MSmartErrorMessage errorMessage) {
                            notifyError(errorMessage, false);
                        }
                    });
                }
                break;
                case MSG_CONFIG_DEVICE_COMPLETE: {
                    finishConfig();
                }
                break;

                default: {
                    LogUtils.w(logTag, "should not be here!!!");
                }
            }
            return true;
        }
    }

    /**
     * Application context stored by startConfigDevice and handed to the Wi-Fi tasks.
     */
    private Context getContext2() {
        return context;
    }
    
    /**
     * The error reaches the callback only while configuring, so after a stop or pause later errors
     * are not reported. userOperate false stops the run and sends a Throwable naming the current
     * step to any exception report listener, logging anything that listener throws. userOperate
     * true leaves the run paused for resumeConfigureDevice and marks the message as user-operate.
     */
    private void notifyError(MSmartErrorMessage errorMessage, boolean userOperate) {
        if (configuring) {
            if (null != stepCallback) {
                stepCallback.onError(errorMessage);
            }
        }

        if (!userOperate) {
            stopConfigDevice();
            try {
                if (SDKContext.getInstance().getExceptionReportListener() != null) {
                    SDKContext.getInstance().getExceptionReportListener().onExceptionReport(new Throwable("configDeviceByOpenSDK failed on step " + currentStep + " caused by:" + errorMessage.toString()));
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        } else {
            configuring = false;
            paused = true;
            errorMessage.setUserOperate(true);
        }
    }


    /**
     * Copies the fields into a Message this class owns, since the Looper recycles the dispatched
     * message after handleMessage returns.
     */
    private void saveStepMessage(Message msg) {
        if (currentStepMessage == null) {
            currentStepMessage = new Message();
        }
        currentStepMessage.what = msg.what;
        currentStepMessage.arg1 = msg.arg1;
        currentStepMessage.arg2 = msg.arg2;
        currentStepMessage.obj = msg.obj;
    }

    /**
     * Resends the saved step with the same step number and one fewer retry; the decrement also
     * updates the saved copy. Every caller checks arg2 > 0 first, so arg2 stays at 0 or above.
     * Example: a step saved with arg2 2 is resent with 1.
     */
    private void retryStep() {
        LogUtils.d(logTag, "retryStep");
        Message msg = handler.obtainMessage(currentStepMessage.what, currentStepMessage.arg1, --currentStepMessage.arg2);
        handler.sendMessageDelayed(msg, 0);
    }

    private boolean isConfiguring() {
        return configuring;
    }

    /**
     * Reports only forward progress: a step number not above currentStep, as on a retry, is logged
     * and ignored. Otherwise currentStep and stepCount are updated and the callback gets the
     * total, the step and the step enum's ordinal under "step_name". Example: calls for steps 5,
     * 5, 6 report 5 and 6 once each.
     */
    private void reportStep(int step, MSmartDeviceConfigStep stepName,int sum) {
        LogUtils.d(logTag, "Step:" + step + "  des: " + (stepName.toString()) + "-- " + stepName.ordinal());
        if (step <= currentStep) {
            return;
        }
        currentStep = step;
        stepCount = sum;
        if (stepCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("step_name", stepName.ordinal());
            stepCallback.onStepChanged(stepCount, currentStep, bundle);
        }
    }


    /**
     * Passes the SN and status to SstInitManager; step 6 passes 0 and step 10 passes 1.
     */
    private void setSstStatus(String deviceSN, int status) {
        LogUtils.d(logTag, "start setSSTStatus: " + status);
        SstInitManager.getInstance().setSstTcpStatus(deviceSN, status);
    }

    /**
     * Joins the LAN and WAN searches of the find step. On the first success the found fields are
     * copied into this.device, both searches are cancelled and MSG_ACTIVE_DEVICE is posted with
     * step as arg1. On a failure only that side is cancelled and cleared, and the error is raised
     * only once both are null: if LAN fails while WAN still runs, nothing is reported until WAN
     * fails too.
     */
    private void onFindResult(boolean success, boolean isLan, Device device, MSmartErrorMessage errorMessage, int step) {
        LogUtils.d(logTag, "findRandomResult success:" + success + " isLan：" + isLan + " device:" + device + " errorMessage:" + errorMessage);
        if (success) {
            // A null device leaves the fields already held unchanged; the step still advances.
            if (device != null) {
                this.device.setDeviceName(device.getDeviceName());
                this.device.setDeviceSN(device.getDeviceSN());
                this.device.setDeviceType(device.getDeviceType());
                this.device.setDeviceModelNum(device.getDeviceModelNum());
                this.device.setDeviceID(device.getDeviceID());
            }

            if (lanFindTask != null) {
                lanFindTask.cancel();
                lanFindTask = null;
            }

            if (wanFindTask != null) {
                wanFindTask.cancel();
                wanFindTask = null;
            }

            LogUtils.d(logTag, "findRandomResult sendMessage MSG_ACTIVE_DEVICE");
            handler.sendMessage(getStepMessage(MSG_ACTIVE_DEVICE, step, 0));
        } else {
            if (isLan) {
                if (null != lanFindTask) {
                    lanFindTask.cancel();
                    lanFindTask = null;
                }
            } else {
                if (null != wanFindTask) {
                    wanFindTask.cancel();
                    wanFindTask = null;
                }
            }
            if (lanFindTask == null && wanFindTask == null) {
                LogUtils.d(logTag, "findRandomResult notifyConfigFailed");
                notifyError(errorMessage, false);
            }
        }
    }


    private void setDeviceChannel(DeviceChannel deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    private String getDeviceSsid() {
        return deviceSsid;
    }

    private String getDevicePassword() {
        return devicePassword;
    }

    private String getDeviceSecurity() {
        return deviceSecurity;
    }

    private String getRouterSsid() {
        return routerSsid;
    }

    private String getRouterBssid() {
        return routerBssid;
    }

    private void setRouterBssid(String routerBssid) {
        this.routerBssid = routerBssid;
    }

    private String getRouterPassword() {
        return routerPassword;
    }

    private String getRouterSecurityParams() {
        return routerSecurityParams;
    }

    private int getCurrentStep() {
        return currentStep;
    }


}
