/*
 * Moves a device onto the user's router through a series of steps run on the main thread: enable
 * phone Wi-Fi, join the router, join the device's own access point, find the device there by
 * scanning, open a device channel, write the router credentials to it, rejoin the router, then
 * poll a gateway-status endpoint until it answers. Each step is a Handler message whose what names
 * the step, arg1 holds the step index and arg2 the retries left; background tasks report through
 * callbacks that post the next step's message. The running and paused flags, the saved
 * current-step message and the collected device data are shared across steps. startChangeWifi
 * begins a run, stopChangeWifi ends it, and a paused run can be replayed with
 * resumeConfigureDevice. One 150-second timeout message bounds the whole run.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportHelper;
import com.branoro.msmartsdk.access.common.transport.TransportRequest;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.access.local.request.WifiConfigRequest;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.local.response.WifiConfigResult;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkUtil;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.task.ConnectWifiTask;
import com.branoro.msmartsdk.business.internal.config.task.EnableWifiTask;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.network.network.WifiMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, obtained through getInstance; startChangeWifi returns early while
 * running is set, so a second run cannot start over one already in progress.
 */
public class DeviceApWifiChangeHelper {

    public static final String TAG = "DeviceApWifiChangeHelper";

    private Context context;

    /**
     * True from startChangeWifi until a stop or pause; handleMessage drops every message while it
     * is false, which is how late callbacks from tasks still in flight are ignored. Volatile
     * because task callbacks may read it off the main thread.
     */
    private volatile boolean running;

    /**
     * Set only when a router connection fails with no retries left; currentStepMsg is kept so
     * resumeConfigureDevice can replay that step, and a new startChangeWifi first clears it
     * through stopChangeWifi.
     */
    private volatile boolean paused;

    private String deviceSSID;
    private String devicePassword;
    private String deviceSecurity;
    private String routerSSID;
    private String routerBSSID;
    private String routerPassword;
    private String routerSecurityParams;
    public String gateway;

    /**
     * Bytes sent to the device along with the router credentials; taken from the start parameters
     * and replaced in connectRouter when the router BSSID had to be read from the current
     * connection.
     */
    private byte[] randomCode;
    /**
     * Result of the AP scan in step four; its IP and port are used to open the device channel in
     * step five.
     */
    private DeviceScanResult scanResult;

    /**
     * Built at start with only the AP SSID and filled with name, serial, ID, type and model once
     * the scan finds the device; it is the key used to obtain the device channel.
     */
    private Device device;

    private DeviceChannel deviceChannel;

    private MSmartStepDataCallback<Bundle> callback;

    // 当前配网进行到哪一步了
    private int currentStep;

    /**
     * Message what codes, one per step in run order (1 to 8), plus stop and timeout; handleMessage
     * dispatches on these.
     */
    public static final int MSG_ENABLE_WIFI = 1;
    public static final int MSG_CONNECT_ROUTER = 2;
    public static final int MSG_CONNECT_AP = 3;
    public static final int MSG_FIND_DEVICE_AP = 4;
    public static final int MSG_CONNECT_DEVICE = 5;
    public static final int MSG_WRITE_WIFI = 6;
    public static final int MSG_RECONNECT_ROUTER = 7;
    public static final int MSG_FIND_DEVICE_WAN = 8;
    public static final int MSG_STOP = 9;
    public static final int MSG_TIMEOUT = 10;

    public static final int STEP_IDLE = 0;
    public static final int CONNECT_ROUTER_STEP = 2;
    public static final int STOP_STEP = 9;

    /**
     * Overall limit for a whole run, 150 000 ms; posted once as a delayed MSG_TIMEOUT when a run
     * starts.
     */
    public static final int CONNECT_TIMEOUT_MS = 150 * 1000;

    /**
     * Copy of the last dispatched message; callbacks read arg1 to number the next step and arg2 to
     * decide on a retry, and resume replays it.
     */
    private Message currentStepMsg;

    /**
     * Bound to the main looper, so every step dispatch and the state changes made in handleMessage
     * run on the main thread, whatever thread a task callback posts from.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new StepMessageCallback());

    /**
     * Source-only marker on the what argument of createStepMessage; it has no members and no
     * effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StepQualifier {
    }

    private static DeviceApWifiChangeHelper instance;

    /**
     * Creates the instance lazily; the second null check inside the class lock keeps two racing
     * first callers from each creating one.
     */
    public static DeviceApWifiChangeHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceApWifiChangeHelper.class) {
                if (instance == null) {
                    instance = new DeviceApWifiChangeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Step dispatcher; every step ends by posting the next message from an asynchronous callback,
     * so the order of steps comes only from which message each callback posts.
     */
    public class StepMessageCallback implements Handler.Callback {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {

            // Returning true consumes the message without acting, so messages posted by tasks that
            // finish after a stop or pause are discarded.
            if (!running) {
                return true;
            }
            // Saved before the switch so this step's callbacks, retryStep and
            // resumeConfigureDevice all see this message's what, arg1 and arg2.
            saveCurrentStepMessage(msg);

            LogUtils.d(TAG, "handleMessage mCurStepMsg what:" + currentStepMsg.what + " arg1:" + currentStepMsg.arg1 + " arg2:" + currentStepMsg.arg2 + " msg what:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);

            switch (msg.what) {
                //第一步 启用WIFI功能
                case MSG_ENABLE_WIFI: {
                    updateStep(1, MSmartDeviceConfigStep.ENABLE_WIFI);
                    enableWifi();
                    break;
                }

                //第二步 连接路由器
                case MSG_CONNECT_ROUTER: {
                    updateStep(2, MSmartDeviceConfigStep.CONNECT_ROUTER);
                    // Joining the router first lets connectRouter read its BSSID when none was
                    // given, before the phone leaves it for the device AP.
                    connectRouter(routerSSID, routerPassword, routerSecurityParams, MSG_CONNECT_AP);

                    break;
                }

                //第三部 连接到设备AP
                case MSG_CONNECT_AP: {

                    updateStep(3, MSmartDeviceConfigStep.CONNECT_DEVICE_AP);

                    LogUtils.d(TAG, "MSG_CONNECT_AP mDeviceSSID:" + deviceSSID + " mDevicePassword:******");

                    connectRouter(deviceSSID, devicePassword, deviceSecurity, MSG_FIND_DEVICE_AP);

                    break;
                }

                //第四步 扫描设备AP信息
                case MSG_FIND_DEVICE_AP: {
                    updateStep(4, MSmartDeviceConfigStep.FIND_DEVICE_IN_AP);
                    findDeviceInAp();
                    break;
                }

                //第五步 连接设备
                case MSG_CONNECT_DEVICE: {
                    updateStep(5, MSmartDeviceConfigStep.CONNECT_DEVICE);
                    connectDevice();
                    break;
                }

                //第六步 写入WIFI的配置
                case MSG_WRITE_WIFI: {
                    updateStep(6, MSmartDeviceConfigStep.WRITE_WIFI_CONFIGURATION);
                    writeWifiConfig();
                    break;
                }
                //第七步  重新连接路由器
                case MSG_RECONNECT_ROUTER:
                    updateStep(7, MSmartDeviceConfigStep.RECONNECT_ROUTER);
                    connectRouter(routerSSID, routerPassword, routerSecurityParams, MSG_FIND_DEVICE_WAN);

                    break;
                //第八步： 查询网关状态
                case MSG_FIND_DEVICE_WAN:
                    updateStep(8, MSmartDeviceConfigStep.FIND_DEVICE_IN_WAN);

                    // Each failed query reposts this message after 2 s, so polling continues until
                    // a response arrives, a stop, or the overall timeout.
                    queryGatewayStatus(gateway);

                    break;
                case MSG_STOP: {
                    stopChangeWifi();
                    break;
                }
                case MSG_TIMEOUT: {
                    // Reported before stopping because notifyError only calls the callback while
                    // running is still true.
                    notifyError(new MSmartErrorMessage(-1, "time out", null), false);
                    stopChangeWifi();
                    break;
                }
                default: {
                    break;
                }
            }
            return false;
        }
    }

    private void retryStep() {
        LogUtils.d(TAG, "retryStep");
        // Re-sends the same step and index with arg2 lowered by one, decremented in the saved
        // copy. Example: a connect-device failure with arg2 2 resends with 1, then with 0, and the
        // next failure reports the error.
        Message retryMsg = createStepMessage(currentStepMsg.what, currentStepMsg.arg1, --currentStepMsg.arg2);
        handler.sendMessage(retryMsg);
    }

    private Message createStepMessage(@StepQualifier int what, int step, int retry) {
        return handler.obtainMessage(what, step, retry);
    }

    private void updateStep(int step, MSmartDeviceConfigStep configStep) {
        LogUtils.d(TAG, "Step:" + step + "  des: " + configStep.toString() + "-- " + configStep.ordinal());

        // Steps are reported only when they advance, so retries, resumes and the repeated gateway
        // polls of step 8 do not notify the caller again.
        if (step <= currentStep) {
            return;
        }
        currentStep = step;
        if (callback != null) {
            Bundle data = new Bundle();
            data.putInt("step_name", configStep.ordinal());
            // The caller receives the constant 9, the new step number and the enum ordinal under
            // step_name.
            callback.onStepChanged(9, currentStep, data);
        }
    }

    private void enableWifi() {
        // Task limit 5 s; the start message carries arg2 0, so a failure here goes straight to
        // notifyError and stops the run.
        EnableWifiTask wifiTask = new EnableWifiTask(context, 5 * 1000);
        wifiTask.setCallback(new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.d(TAG, "Enable Wifi Success");
                handler.sendMessage(createStepMessage(MSG_CONNECT_ROUTER, currentStepMsg.arg1 + 1, 0));
            }

            @Override
            public void onError(MSmartErrorMessage msg) {
                if (currentStepMsg.arg2 > 0) {
                    LogUtils.d(TAG, "Enable Wifi failed, retry :" + currentStepMsg.arg2);
                    retryStep();
                } else {
                    LogUtils.d(TAG, "Enable Wifi failed");
                    notifyError(msg, false);
                }
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(wifiTask);
    }

    private void findDeviceInAp() {
        FindLanDeviceTask task = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
            @Override
            public boolean accept(DeviceScanResult result) {
                // Matches on the AP SSID only, ignoring case, against the SSID joined in step
                // three.
                return result.getDeviceSSID().equalsIgnoreCase(deviceSSID);
            }
        }, 5 * 1000);
        task.setCallback(new MSmartDataCallback<DeviceScanResult>() {
            @Override
            public void onComplete(DeviceScanResult result) {
                LogUtils.d(TAG, "Find device in ap success!");
                scanResult = result;

                //保存信息
                device.setDeviceName(Utils.getDeviceName(scanResult));
                device.setDeviceSN(result.getDeviceSN());
                device.setDeviceID(result.getDeviceID());
                // Type is stored as a hex string of the raw byte and model as the decimal form of
                // the subtype short.
                device.setDeviceType(Util.byteToHexString(result.getDeviceType()));
                device.setDeviceModelNum(Util.shortToInt(result.getDeviceSubType()) + "");

                // Step five is the only step posted with retries left: 2, so up to three
                // connection attempts.
                handler.sendMessage(createStepMessage(MSG_CONNECT_DEVICE, currentStepMsg.arg1 + 1, 2));
            }


            @Override
            public void onError(MSmartErrorMessage msg) {
                if (currentStepMsg.arg2 > 0) {
                    LogUtils.d(TAG, "Find device in ap failed, retry :" + currentStepMsg.arg2);
                    retryStep();
                } else {
                    LogUtils.d(TAG, "Find device in ap failed");
                    notifyError(msg, false);
                }
            }
        });

        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    private void connectDevice() {
        // A fresh channel keyed by the serial and ID just filled in from the scan; the listener is
        // attached before updateIpAndPort gives it the scanned address.
        DeviceChannel mDeviceChannel = DevicePoolManager.getInstance().getNewDeviceChannelBySNAndID(device);
        mDeviceChannel.registerDeviceChannelListener(new DeviceChannel.LanDeviceChannelListener() {
            @Override
            public void onConnected(DeviceChannel channel) {
                LogUtils.d(TAG, "Connect device success!");


                //关闭心跳
                channel.setHeartBeatEnable(false);

                // Kept for writeWifiConfig; the listener removes itself so it does not stay
                // attached after this step.
                deviceChannel = channel;
                //连接成功后，移除该监听
                deviceChannel.removeDeviceChannelListener(this);

                handler.sendMessage(createStepMessage(MSG_WRITE_WIFI, currentStepMsg.arg1 + 1, 0));
            }

            @Override
            public void onDisconnected(DeviceChannel channel) {
                // Clearing it makes writeWifiConfig fail with 4612 if the link drops before step
                // six runs.
                deviceChannel = null;
            }

            @Override
            public void onConnectFailed(DeviceChannel connector, int errorCode) {
                LogUtils.d(TAG, "步骤5，连接设备失败 errorCode : " + errorCode);
                // Removing the listener here keeps a retry, which obtains a new channel and
                // listener, from leaving the failed one attached.
                connector.removeDeviceChannelListener(this);

                if (currentStepMsg.arg2 > 0) {
                    LogUtils.d(TAG, "Connect device failed,remain retry: " + currentStepMsg.arg2);
                    retryStep();
                } else {
                    LogUtils.d(TAG, "Connect device failed!");
                    notifyError(new MSmartErrorMessage(4613, "Connect device failed", null), false);
                }
            }

        });
        mDeviceChannel.updateIpAndPort(scanResult.getDeviceIP(), scanResult.getDevicePort());
    }

    private void writeWifiConfig() {
        // Covers a channel that dropped between steps five and six; the run stops with 4612.
        if (deviceChannel == null || !deviceChannel.isConnected()) {
            notifyError(new MSmartErrorMessage(4612, "Device not connected", null), false);
            return;
        }

        LogUtils.d("写入WIFI连接配置参数 mRouterSSID : " + routerSSID + " , mRouterPassword : ****** , mRouterBSSID : " + routerBSSID);

        // Builds a log line of the random code bytes as signed decimals separated by two spaces.
        StringBuilder builder = new StringBuilder();
        for (byte bc : randomCode) {
            builder.append(bc).append("  ");
        }

        LogUtils.d("写入wifi的随机数 ：" + builder.toString());

        WifiConfigRequest request = new WifiConfigRequest(routerSSID, routerPassword, routerBSSID, randomCode);

        // The device ID, two short header values, a fresh message ID and the serialized SSID,
        // password, BSSID and random code form the request sent over the open channel.
        TransportRequest transportRequest = new TransportRequest(deviceChannel.getDeviceID(),
                (short) 0x70,
                (short) -32656,
                WifiDatagram.createMessageID(),
                request.toBytes());

        TransportHelper transportHelper = new TransportHelper();
        transportHelper.transportData(deviceChannel,
                transportRequest,
                null,
                new TransportCallback<WifiConfigResult>() {
                    @Override
                    public void onResponseSuccess(TransportResponse<WifiConfigResult> result) {
                        LogUtils.d(TAG, "Write wifi config success!");
                        handler.sendMessage(createStepMessage(MSG_RECONNECT_ROUTER, currentStepMsg.arg1 + 1, 0));
                    }

                    @Override
                    public void onResponseFailure(int errorCode, String errorMsg, Bundle errData) {
                        LogUtils.d(TAG, "Write wifi config error ! errCode:" + errorCode);
                        // These two codes are handled like success and move on to rejoining the
                        // router; any other failure stops the run.
                        if (errorCode == 4612 || errorCode == 4608) {
                            handler.sendMessage(createStepMessage(MSG_RECONNECT_ROUTER, currentStepMsg.arg1 + 1, 0));
                        } else {
                            notifyError(new MSmartErrorMessage(errorCode, errorMsg, errData), false);
                        }
                    }
                });
    }

    /**
     * Posts the gateway value under devCode; the request runs on the io scheduler and results
     * arrive on the main thread.
     */
    private void queryGatewayStatus(String mac) {
        JSONObject json = new JSONObject();
        try {
            json.put("devCode", mac);
            RetrofitManager.getInstance().getApiService().post("/sl/home/device/gateway/get/status", json).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MSHomeResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(MSHomeResponse response) {

                            // Any response counts as success: the caller is notified and MSG_STOP
                            // is posted to end the run through the handler.
                            if (null != callback) {
                                callback.onComplete(null);
                            }
                            handler.sendEmptyMessage(MSG_STOP);

                            LogUtils.d(TAG, "changeGateWayWifi isSuccess:");

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.d(TAG, "changeGateWayWifi errMsg:" + e.getMessage());
                            handler.sendEmptyMessageDelayed(MSG_FIND_DEVICE_WAN, 2000);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException e) {
            // A JSON failure is only printed and nothing is posted, so the run then waits for the
            // overall timeout.
            e.printStackTrace();
        }
    }

    /**
     * Shared by steps two, three and seven; nextStep is the message posted once joined. The
     * security string is parsed into a type, and the password goes in the extras to a 10 s task
     * that does not reconnect on its own.
     */
    private void connectRouter(String ssid, String password, String securityMode, int nextStep) {
        Bundle extra = new Bundle();
        extra.putString("password", password);

        WifiMonitor.SecurityType securityType = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(securityMode);
        ConnectWifiTask wifiTask = new ConnectWifiTask(context, 10 * 1000, ssid, securityType, extra);
        wifiTask.setNeedReConnected(false);
        wifiTask.setCallback(new MSmartCallback() {
            @Override
            public void onComplete() {
                LogUtils.d(TAG, "Connect router success");
                // Only when joining the router with no BSSID supplied: reads the BSSID of the
                // network now joined and, if found, derives the random code from it and the router
                // password. With a BSSID given at start, the code from the start parameters stays.
                if (TextUtils.equals(ssid, routerSSID) && TextUtils.isEmpty(routerBSSID)) {
                    routerBSSID = NetworkUtil.getCurrentBssid(context);
                    if (!TextUtils.isEmpty(routerBSSID)) {
                        randomCode = DeviceRandomCodeManager.getInstance().getRandomCodeByte(routerBSSID, routerPassword);
                    }
                    LogUtils.d("reget bssid = " + routerBSSID);
                }
                handler.sendMessage(createStepMessage(nextStep, currentStepMsg.arg1 + 1, 0));
            }

            @Override
            public void onError(MSmartErrorMessage msg) {
                if (currentStepMsg.arg2 > 0) {
                    LogUtils.d(TAG, "Connect router failed, retry :" + currentStepMsg.arg2);
                    retryStep();
                } else {
                    LogUtils.d(TAG, "Connect router failed and error message = " + msg.getErrorCode());
                    // With no retries left, the failing SSID and step go in the extras, every code
                    // except 4877 is replaced by 111105, and the run is paused rather than stopped
                    // so it can be resumed.
                    Bundle bundle = new Bundle();
                    bundle.putString("ssid", ssid);
                    bundle.putInt("step", currentStep);
                    msg.setExtras(bundle);
                    if (msg.getErrorCode() != 4877) {
                        msg.setErrorCode(111105);
                    }
                    notifyError(msg, true);
                }
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(wifiTask);
    }

    public void startChangeWifi(Context context, DeviceApConfigParams deviceApConfigParams, MSmartStepDataCallback<Bundle> callback) {
        // A second start while running is ignored; a paused run is cleared first so the new
        // parameters start again from step one.
        if (running) {
            return;
        }
        if (paused) {
            stopChangeWifi();
        }
        // The application context is kept, since the instance outlives any caller.
        this.context = context.getApplicationContext();
        this.callback = callback;

        randomCode = deviceApConfigParams.getRandomCodeArray();
        deviceSSID = deviceApConfigParams.getDeviceSSID();
        devicePassword = deviceApConfigParams.getDevicePassword();

        deviceSecurity = deviceApConfigParams.getDeviceSecurityParams();

        // An empty device security value defaults to WPA before parseCapability reads it in step
        // three.
        if (TextUtils.isEmpty(deviceSecurity)) {
            deviceSecurity = "WPA";
        }

        routerSSID = deviceApConfigParams.getRouterSSID();
        routerBSSID = deviceApConfigParams.getRouterBSSID();
        routerPassword = deviceApConfigParams.getRouterPassword();
        routerSecurityParams = deviceApConfigParams.getRouterSecurityParams();
        gateway = deviceApConfigParams.getGateway();

        device = new Device();
        device.setDeviceSSID(deviceSSID);

        SstInitManager.getInstance().initWifiInfo(routerSSID, routerPassword);

        // Set before the first message is posted, because handleMessage drops messages while it is
        // false.
        running = true;

        // Resetting to idle lets updateStep report step one again on a new run.
        currentStep = STEP_IDLE;

        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, CONNECT_TIMEOUT_MS);

        // The first step starts at index 1 with no retries; it is posted rather than called, so it
        // runs on the main looper.
        handler.sendMessage(createStepMessage(MSG_ENABLE_WIFI, 1, 0));
    }

    /**
     * Replays the saved message as is, with its step, index and remaining retries, so the failed
     * step runs again; returns false when not paused or when no step has run yet.
     */
    public synchronized boolean resumeConfigureDevice() {
        if (paused && null != currentStepMsg) {
            LogUtils.i(TAG, "resumeConfigureDevice what:" + currentStepMsg.what + " arg1:" + currentStepMsg.arg1);
            paused = false;
            running = true;
            Message msg = handler.obtainMessage();
            // A copy is sent because a Message can be queued only once, while currentStepMsg stays
            // as the saved state.
            msg.copyFrom(currentStepMsg);
            handler.sendMessage(msg);
            return true;
        }
        return false;
    }

    /**
     * Clears both flags and removes pending messages with the current step's what, such as a
     * queued retry or a delayed gateway poll; tasks already running are not cancelled, and their
     * later callbacks are dropped by handleMessage.
     */
    public synchronized void stopChangeWifi() {

        if (running || paused) {
            running = false;
            paused = false;
            if (null != currentStepMsg) {
                handler.removeMessages(currentStepMsg.what);
            }
        }

        LogUtils.w(TAG, "stop confiugre");
    }

    /**
     * The callback hears only the first error of a run, since both branches clear running. With
     * pause false the run stops; with pause true it becomes resumable and the message is marked as
     * needing user action after the callback has returned.
     */
    private void notifyError(MSmartErrorMessage errMsg, boolean pause) {
        if (running && null != callback) {
            callback.onError(errMsg);
        }

        if (!pause) {
            stopChangeWifi();
        } else {
            running = false;
            paused = true;
            errMsg.setUserOperate(true);
        }
    }


    /**
     * Fields are copied into a separate Message because the looper recycles a dispatched message
     * once handleMessage returns, so keeping msg itself would see its fields reused.
     */
    private void saveCurrentStepMessage(Message msg) {
        if (null == currentStepMsg) {
            currentStepMsg = new Message();
        }

        currentStepMsg.what = msg.what;
        currentStepMsg.arg1 = msg.arg1;
        currentStepMsg.arg2 = msg.arg2;
        currentStepMsg.obj = msg.obj;
    }
}
