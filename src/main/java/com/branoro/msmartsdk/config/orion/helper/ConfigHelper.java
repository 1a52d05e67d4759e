/*
 * Drives a smart speaker through network provisioning as a chain of steps run on a dedicated
 * handler thread, where each step's async callback posts the next step's message code (1000
 * through 1700). The chain goes: fetch a token, authorize, register the random code, push Wi-Fi
 * credentials (over BLE GATT writes or a repeated Cooee broadcast), and poll on a second thread
 * until the cloud reports the device online. It then reads the device, updates it, binds it to the
 * home and syncs devices. The `configuring` and `checking` flags gate re-entry and loops, and
 * every outcome is posted to the main thread before `stopConfig` tears the threads down.
 */
package com.branoro.msmartsdk.config.orion.helper;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.broadcom.cooee.Cooee;
import com.google.gson.Gson;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.bluetooth.BleBluetoothManager;
import com.branoro.msmartsdk.bluetooth.model.StateModel;
import com.branoro.msmartsdk.bluetooth.model.WriteDataModel;
import com.branoro.msmartsdk.bluetooth.obsever.ConnectStateObserver;
import com.branoro.msmartsdk.bluetooth.obsever.WriteDataNotifyObserver;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.config.orion.api.BoundApi;
import com.branoro.msmartsdk.config.orion.bean.OrionDeviceBean;
import com.branoro.msmartsdk.config.orion.bean.WifiConfig;
import com.branoro.msmartsdk.config.orion.callback.ICallback;
import com.branoro.msmartsdk.config.orion.callback.IConfigStepCallback;
import com.branoro.msmartsdk.config.orion.enmu.SoundConfigType;
import com.branoro.msmartsdk.config.orion.util.ConfigUtil;
import com.sdk.orion.bean.SpeakerInfo;
import com.sdk.orion.utils.Constant;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one provisioning session at a time; the handler threads and observers it creates live only
 * until `stopConfig` clears them.
 */
public class ConfigHelper {
    public static final String TAG = "ConfigHelper";
    /**
     * Counts BLE reconnect attempts made after a disconnect while checking; compared against
     * `MAX_RETRY` in the connection observer.
     */
    public int retryCount;
    public static final int MAX_RETRY = 3;
    /**
     * True while credentials are being pushed and the cloud is being polled; it keeps the Cooee
     * send loop running and lets state checks proceed.
     */
    public boolean checking;
    /**
     * Set by `startConfig` and cleared only by `stopConfig`, so a second start during a session is
     * rejected with an error.
     */
    public boolean configuring;
    public CheckStateHandler checkHandler;
    public HandlerThread checkThread;
    public HandlerThread configThread;
    public Handler configHandler;
    /**
     * Token string returned by `fetchOrionToken` and consumed by `authorize`, so step 1000 must
     * finish before step 1100 runs.
     */
    public String userJson;
    public WifiConfig wifiConfig;
    public IConfigStepCallback stepCallback;
    public Handler timeoutHandler;
    public SoundConfigType soundConfigType;
    public Context context;
    public String houseId = null;
    public Handler mMainHandler;
    public String bleAddress;
    /**
     * Created lazily at bind time and disposed on success or failure, which cancels an in-flight
     * bind request.
     */
    public CompositeDisposable disposables = null;
    /**
     * Random code shared by the Wi-Fi info registration, the credentials sent to the device and
     * the state polls, so all three refer to the same session.
     */
    public int randomCode;
    public ConnectStateObserver connectStateObserver;
    public WriteDataNotifyObserver writeDataObserver;

    /**
     * @param houseId 音箱归属家庭的houseId
     */
    public ConfigHelper(Context context, String houseId) {
        this.context = context;
        this.houseId = houseId;
    }

    /**
     * @param houseId 音箱归属家庭的houseId
     * @Description 如果切换houseId,请调用此方法
     */
    public void switchHouseId(String houseId) {
        // An empty id or the current id leaves the stored value untouched; a new id only affects
        // requests issued after the change.
        if (!TextUtils.isEmpty(houseId) && !TextUtils.equals(houseId, this.houseId)) {
            this.houseId = houseId;
        }
    }

    /**
     * @param ssid             要配置的wifi名称
     * @param password         要配置的wifi密码
     * @param capabilitie      要配置的wifi加密方式 {@link android.net.wifi.ScanResult#capabilities}
     * @param bleAddress       蓝牙设备地址
     * @param soundConfigType  配网方式
     * @param iConfigStepCallback 配网回调
     * @Description 开始配网
     */
    public void startConfig(String ssid, String password, String capabilitie, String bleAddress, SoundConfigType soundConfigType, IConfigStepCallback iConfigStepCallback) {
        // Stored before delegating because the BLE path and `stopCheck` both read `bleAddress`
        // from the field.
        this.bleAddress = bleAddress;
        startConfig(ssid, password, capabilitie, soundConfigType, iConfigStepCallback);
    }

    /**
     * @param ssid             要配置的wifi名称
     * @param password         要配置的wifi密码
     * @param capabilitie      要配置的wifi加密方式 {@link android.net.wifi.ScanResult#capabilities}
     * @param soundConfigType  配网方式
     * @param iConfigStepCallback 配网回调
     * @Description 开始配网
     */
    public void startConfig(String ssid, String password, String capabilitie, SoundConfigType soundConfigType, IConfigStepCallback iConfigStepCallback) {
        // Runs on the caller's thread; the actual steps are started asynchronously through
        // `configHandler`.
        LogUtils.d(TAG, "startConfig()");
        if (!configuring) {
            stepCallback = iConfigStepCallback;
            this.soundConfigType = soundConfigType;
            configuring = true;
            // `nextInt(55535) + 10000` yields a value from 10000 to 65534, so the code always has
            // five digits.
            randomCode = new Random().nextInt(65535 - 10000) + 10000;
            int securityType = 0;
            // Maps the scan-result capability string to a type code: for example
            // "[WPA2-PSK-CCMP][ESS]" gives 1, "[WPA2-EAP-CCMP]" gives 2, and null, "[WEP]" or an
            // open network gives 0.
            if (capabilitie != null && capabilitie.contains("WPA") && capabilitie.contains("PSK")) {
                securityType = 1;
            } else if (capabilitie != null && capabilitie.contains("WPA") && capabilitie.contains("EAP")) {
                securityType = 2;
            }
            // The random code is embedded in the config as its extra value, which later goes out
            // with the credentials.
            wifiConfig = new WifiConfig(ssid, password, securityType, false, randomCode);
            wifiConfig.setConfigType(this.soundConfigType);
            // Callbacks are posted here so listeners always run on the main thread, whatever
            // thread produced the event.
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
            // Threads are created only if absent; `stopConfig` nulls them, so each new session
            // after a stop gets fresh threads.
            if (configThread == null) {
                configThread = new HandlerThread("configHelper");
                configThread.start();
                configHandler = new ConfigStepHandler(configThread.getLooper());
            }
            if (checkThread == null) {
                checkThread = new HandlerThread("checkstates");
                checkThread.start();
                checkHandler = new CheckStateHandler(checkThread.getLooper());
            }
            // A `Handler` built without a looper binds to the calling thread, so `startConfig`
            // must be called on a thread with a `Looper`; the 150 s timeouts run there.
            if (timeoutHandler == null) {
                timeoutHandler = new Handler();
            }
            // Message 1000 kicks off the step chain on the config thread.
            configHandler.sendEmptyMessage(1000);
        } else {
            // Rejects a concurrent start with code -1 and leaves the running session untouched.
            iConfigStepCallback.onFaild("device is configging", -1);
        }
    }

    /**
     * @Description 停止配网
     */
    public void stopConfig() {
        LogUtils.d("stopConfig()");
        // Nothing to release when no session is active, which also makes repeated calls harmless.
        if (!configuring) {
            return;
        }
        // Check teardown must run before the threads quit, because it clears pending messages on
        // their handlers and disconnects BLE.
        stopCheck();
        if (checkThread != null) {
            checkThread.quit();
        }
        if (configThread != null) {
            configThread.quit();
        }
        // Nulling handlers and the callback makes late network callbacks skip their work, since
        // those callbacks test the handlers for null before posting.
        disposables = null;
        checkThread = null;
        configThread = null;
        timeoutHandler = null;
        checkHandler = null;
        configHandler = null;
        stepCallback = null;
        configuring = false;
    }

    /**
     * @Description 停止配网状态检查
     */
    private void stopCheck() {
        LogUtils.d("stopCheck()");
        // Guarded by `checking`, so observer cleanup and the BLE disconnect happen only once per
        // session even if both a success and a timeout reach here.
        if (!checking) {
            return;
        }
        checking = false;
        if (configHandler != null) {
            // Clears queued steps and any pending timeout runnable, so a timeout cannot fire after
            // the device is found.
            configHandler.removeCallbacksAndMessages(null);
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (checkHandler != null) {
            // Only message 0 is used on the check thread, so this stops the polling loop.
            checkHandler.removeMessages(0);
        }
        // Unregisters the observers and disconnects before nulling them, so a later
        // `startBleConfig` registers new ones bound to the current address.
        BleBluetoothManager.getInstance().unRegisterObserver(connectStateObserver);
        BleBluetoothManager.getInstance().unRegisterObserver(writeDataObserver);
        BleBluetoothManager.getInstance().disConnect(bleAddress);
        connectStateObserver=null;
        writeDataObserver=null;
    }

    /**
     * 配网各步骤
     */
    public class ConfigStepHandler extends Handler {
        /**
         * Each message code is one step; a step's network callback sends the next code, so the
         * steps run strictly in order on this looper.
         */
        public ConfigStepHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes map to step numbers 1 to 8; steps 1500, 1600 and 1700 carry their input in
            // `msg.obj`, set by the previous step.
            switch (msg.what) {
                case 1000:
                    notifyStepChange(1);
                    fetchOrionToken();
                    break;

                case 1100:
                    notifyStepChange(2);
                    authorize();
                    break;

                case 1200:
                    notifyStepChange(3);
                    setWifiInfo();
                    break;

                case 1300:
                    notifyStepChange(4);
                    // `checking` must be set before the send starts, because the Cooee loop exits
                    // immediately if it is false.
                    setChecking(true);
                    if (getSoundConfigType() == SoundConfigType.BLE) {
                        startBleConfig();
                    } else {
                        startMcclConfig();
                    }
                    break;

                case 1400:
                    notifyStepChange(5);
                    getDeviceInfo();
                    break;

                case 1500:
                    notifyStepChange(6);
                    SpeakerInfo speakerInfo = (SpeakerInfo) msg.obj;
                    updateSpeaker(speakerInfo);
                    break;

                case 1600:
                    notifyStepChange(7);
                    SpeakerInfo speakerDeviceBean = (SpeakerInfo) msg.obj;
                    configToOrionSuccess(speakerDeviceBean);
                    break;

                case 1700:
                    notifyStepChange(8);
                    String devCode = (String) msg.obj;
                    syncSinglePlatformDevices(devCode);
                    break;
            }
        }
    }

    /**
     * Checks the callback twice: once before posting, and again on the main thread, because
     * `stopConfig` may null it in between.
     */
    private void notifyStepChange(final int step) {
        if (stepCallback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stepCallback != null) {
                        stepCallback.onStepChange(5, step);
                    }
                }
            });
        }
    }

    private SoundConfigType getSoundConfigType() {
        return soundConfigType;
    }

    private void startBleConfig() {

        LogUtils.d(TAG, "bleConfig()");
        // Arms the 150 000 ms session timeout and starts cloud polling one second later, in
        // parallel with the BLE exchange.
        if (timeoutHandler != null) {
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "mcclConfig() TimeOut");
                    runConfigFail(context.getString(R.string.config_network_error), 1300);
                    stopConfig();
                }
            }, 150 * 1000); //150s 配网超时退出配网,回调配网失败
        }
        if (checkHandler != null) {
            checkHandler.sendEmptyMessageDelayed(0, 1000);
        }
        // Observers are created once per session and reused across reconnect retries, because
        // `runBleConfig` re-enters this method.
        if (connectStateObserver == null) {
            connectStateObserver = new ConnectStateObserver(bleAddress) {

                @Override
                public void onDataChange(StateModel model) {
                    if(model.getState()==BluetoothGatt.STATE_CONNECTED){
                        LogUtils.d(TAG, "蓝牙连接成功");
                        bleConnected();
                    }else if(model.getState()==BluetoothGatt.STATE_DISCONNECTED){
                        LogUtils.d(TAG, "蓝牙连接duankai//"+retryCount);
                        // Disconnects count only while checking; after `stopCheck` the expected
                        // disconnect is ignored.
                        if (checking) {
                            // With `MAX_RETRY` 3, reconnects happen while `retryCount` is 0, 1 and
                            // 2; the next disconnect reports failure at step 1300.
                            if (retryCount < MAX_RETRY) {
                                BleBluetoothManager.getInstance().disConnect(bleAddress);
                                retryCount++;
                                runBleConfig();
                            } else {
                                //连接失败,配网失败
                                runConfigFail(context.getString(R.string.config_connect_ble_error), 1300);
                            }
                        }
                    }
                }
            };

            BleBluetoothManager.getInstance().
                    registerObserver(connectStateObserver);
        }

        // Each write acknowledgement triggers the next write, forming a fixed chain: SSID, then
        // password, then the authorize code joined to the random code with "&", then "1", then
        // "NONE" or "WPA-PSK".
        if (writeDataObserver == null) {
            writeDataObserver = new WriteDataNotifyObserver(bleAddress) {
                @Override
                public void onDataChange(WriteDataModel model) {
                    LogUtils.d(TAG, Util.bytesToHexString(model.getData()) + "uuid=" + model.getUuid());
                    // The UUID reported is the characteristic just written, so the match selects
                    // which value to send next.
                    if ("ACA0EF7C-EEAA-48AD-9508-19A6CEF6B356".equalsIgnoreCase(model.getUuid())) {
                        LogUtils.i(TAG, "passwordbytes=" + wifiConfig.getPassword().getBytes());
                        BleBluetoothManager.getInstance().writeData(bleAddress, "1B7E8251-2877-41C3-B46E-CF057C562023",
                                "40B7DE33-93E4-4C8B-A876-D833B415A6CE", wifiConfig.getPassword().getBytes(), false);
                    } else if ("40B7DE33-93E4-4C8B-A876-D833B415A6CE".equalsIgnoreCase(model.getUuid())) {
                        LogUtils.i(TAG, "authorizecodebytes=" + (Constant.getAuthorizeCode() + "&" + wifiConfig.getExtra()).getBytes());
                        BleBluetoothManager.getInstance().writeData(bleAddress, "1B7E8251-2877-41C3-B46E-CF057C562023",
                                "40B7DE33-93E4-4C8B-A876-D833B415C759", (Constant.getAuthorizeCode() + "&" + wifiConfig.getExtra()).getBytes(), false);
                    } else if ("40B7DE33-93E4-4C8B-A876-D833B415C759".equalsIgnoreCase(model.getUuid())) {
                        LogUtils.i(TAG, "hidenbytes=" + "1".getBytes());
                        BleBluetoothManager.getInstance().writeData(bleAddress, "1B7E8251-2877-41C3-B46E-CF057C562023",
                                "CAC2ABA4-EDBB-4C4A-BBAF-0A84A5CD26C7", "1".getBytes(), false);
                    } else if ("CAC2ABA4-EDBB-4C4A-BBAF-0A84A5CD26C7".equalsIgnoreCase(model.getUuid())) {
                        // An empty password selects "NONE", anything else "WPA-PSK", whatever type
                        // code `startConfig` derived.
                        LogUtils.i(TAG, TextUtils.isEmpty(wifiConfig.getPassword()) ? "NONE" : "WPA-PSK");
                        BleBluetoothManager.getInstance().writeData(bleAddress, "1B7E8251-2877-41C3-B46E-CF057C562023",
                                "CAC2ABA4-EDBB-4C4A-BBAF-0A84A5CD93A1", TextUtils.isEmpty(wifiConfig.getPassword()) ? "NONE".getBytes() : "WPA-PSK".getBytes(), false);
                    }

                }
            };
            BleBluetoothManager.getInstance().
                    registerObserver(writeDataObserver);
        }
        // Connecting last ensures both observers are registered before any state or write event
        // can arrive.
        BleBluetoothManager.getInstance()
                .connect(context, null, null, null
                        , bleAddress);
    }

    /**
     * Runs on connection; writing the SSID starts the acknowledgement-driven write chain handled
     * by `writeDataObserver`.
     */
    private void bleConnected() {
        ConfigUtil.getBleConnCmd(wifiConfig.getSsid(), wifiConfig.getPassword());
        sendSsidViaBle();
    }

    private void sendSsidViaBle() {
        LogUtils.i(TAG, "ssid=" + wifiConfig.getSsid() + "random=" + wifiConfig.getExtra());
        LogUtils.i(TAG, "ssidbytes=" + wifiConfig.getSsid().getBytes());
        // Writes the SSID bytes with the platform default charset, the first link in the write
        // chain.
        BleBluetoothManager.getInstance().writeData(bleAddress, "1B7E8251-2877-41C3-B46E-CF057C562023",
                "ACA0EF7C-EEAA-48AD-9508-19A6CEF6B356", wifiConfig.getSsid().getBytes(), false);


    }

    private void runBleConfig() {
        runBleConfig(ConfigHelper.this);
    }

    /**
     * Static form taking the helper explicitly; the instance overload passes `this`, so both
     * restart the same BLE flow.
     */
    private static void runBleConfig(ConfigHelper configHelper) {
        configHelper.startBleConfig();
    }

    /**
     * Registers the random code with the backend; only after success does step 1300 start sending
     * credentials to the device.
     */
    private void setWifiInfo() {
        LogUtils.d(TAG, "setWifiInfo()");
        BoundApi.setWifiInfo(randomCode, new ICallback<Boolean>() {

            @Override
            public void onSuccess(Boolean data) {
                LogUtils.d(TAG, "setWifiInfo() data = " + data);
                // A null handler means `stopConfig` already ran, so the late success is dropped.
                if (configHandler != null) {
                    configHandler.sendEmptyMessage(1300);
                }
            }

            @Override
            public void onFaild(String errorMsg, int errorCode) {
                LogUtils.d(TAG, "setWifiInfo() errorMsg = " + errorMsg + ",errorCode = " + errorCode);
                runConfigFail(context.getString(R.string.set_wifiinfo_error), 1200);
            }
        });
    }

    /**
     * Returns the value just assigned, like `setUserJson`.
     */
    private boolean setChecking(boolean checking) {
        return this.checking = checking;
    }

    /**
     * Blocks the config thread in a send loop until `checking` turns false, so no other step
     * message is handled meanwhile.
     */
    private void startMcclConfig() {

        LogUtils.d(TAG, "mcclConfig()");
        if (timeoutHandler != null) {
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "mcclConfig() TimeOut");
                    runConfigFail(context.getString(R.string.config_network_error), 1300);
                    stopConfig();
                }
            }, 150 * 1000); //150s 配网超时退出配网,回调配网失败
        }
        if (checkHandler != null) {
            checkHandler.sendEmptyMessageDelayed(0, 1000);
        }
        String psp = null;
        while (checking) {
            // Builds the payload as password, key-management digit and hidden flag; for password
            // "abc123", a `getKeyMgmt()` value of 1 and a visible network, it yields "abc12310".
            psp = String.format(Locale.getDefault(), "%s%d%d",
                    wifiConfig.getPassword(), wifiConfig.getKeyMgmt(), wifiConfig.isHidden() ? 1 : 0);
            Cooee.send(wifiConfig.getSsid(), psp, wifiConfig.getExtra());
            // An 8 ms pause between sends; the loop ends only through `stopCheck`, reached on a
            // successful poll or on the timeout.
            SystemClock.sleep(8);
        }
    }


    private void getDeviceInfo() {
        LogUtils.d(TAG, "getDeviceInfo()");
        BoundApi.getDeviceList(houseId, new ICallback<List<SpeakerInfo>>() {
            @Override
            public void onSuccess(List<SpeakerInfo> data) {
                // Uses only the first device returned for the house; an empty or null list fails
                // the session at step 1400.
                if(data != null && data.size()>0){
                    SpeakerInfo speakerInfo = data.get(0);
                    if (configHandler != null) {
                        Message message = configHandler.obtainMessage(1500);
                        message.obj = speakerInfo;
                        configHandler.sendMessage(message);
                    }
                }else{
                    LogUtils.d(TAG, "getDeviceInfo() errorMsg = size是0");
                    runConfigFail(context.getString(R.string.get_device_info_error), 1400);
                }
            }

            @Override
            public void onFaild(String s, int code) {
                LogUtils.d(TAG, "getDeviceInfo() errorMsg = " + s + ",errorCode = " + code);
                runConfigFail(context.getString(R.string.get_device_info_error), 1400);
            }
        });
    }

    /**
     * Retries the update every second, without limit, whether the server answers false or errors;
     * it moves on to step 1600 only on true.
     */
    private void updateSpeaker(final SpeakerInfo speakerInfo) {
        LogUtils.d(TAG, "mobileControlSpeakerUpdate()");
        BoundApi.mobileControlSpeakerUpdate(speakerInfo, new ICallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                LogUtils.d(TAG, "mobileControlSpeakerUpdate() isSuccess = " + isSuccess);
                if (isSuccess) {
                    Message message = configHandler.obtainMessage(1600);
                    message.obj = speakerInfo;
                    configHandler.sendMessage(message);
                } else {
                    //更新失败,1s后重试
                    Message message = configHandler.obtainMessage(1500);
                    message.obj = speakerInfo;
                    configHandler.sendMessageDelayed(message, 1000);
                }
            }

            @Override
            public void onFaild(String s, int code) {
                LogUtils.d(TAG, "mobileControlSpeakerUpdate() onFailed()");
                Message message = configHandler.obtainMessage(1500);
                message.obj = speakerInfo;
                configHandler.sendMessageDelayed(message, 1000);
            }
        });
    }

    /**
     * Sends the token from step 1000 with fixed client parameters; success advances to Wi-Fi info
     * registration at 1200.
     */
    private void authorize() {
        LogUtils.d(TAG, "authorize()");
        BoundApi.getMideaAuthorize(userJson, "3001", "YOUR_ORION_CLIENT_ID", "YOUR_ORION_CLIENT_SECRET",
                new ICallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        LogUtils.d(TAG, "authorize() data = " + data);
                        if (configHandler != null) {
                            configHandler.sendEmptyMessage(1200);
                        }
                    }

                    @Override
                    public void onFaild(String s, int i) {
                        LogUtils.d(TAG, "authorize() errorMsg = " + s + ",errorCode = " + i);
                        runConfigFail(context.getString(R.string.get_orion_authorize_error), 1100);
                    }
                });
    }


    private String setUserJson(String userJson) {
        return this.userJson = userJson;
    }

    /**
     * Requests a token for the current house; the stored result feeds `authorize`, so the order of
     * steps 1000 and 1100 matters.
     */
    private void fetchOrionToken() {
        BoundApi.getOrion(houseId, new ICallback<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtils.d(TAG, "getOrionToken() onSuccess()");
                setUserJson(data);
                if (configHandler != null) {
                    configHandler.sendEmptyMessage(1100);
                }
            }

            @Override
            public void onFaild(String s, int i) {
                LogUtils.d(TAG, "getOrionToken() errorMsg = " + s + ", errorCode = " + i);
                runConfigFail(context.getString(R.string.get_oriontoken_error), 1000);
            }
        });
    }

    /**
     * Polls the normal-state endpoint with the session code; false or an error re-queues message 0
     * after 3000 ms, so polling continues until found or timed out.
     */
    private void checkStates() {
        LogUtils.d(TAG, "checkStates()");
        if (checking) {
            BoundApi.getNetStates(randomCode, new ICallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isConnected) {
                    LogUtils.d(TAG, "checkStates() isConnected = " + isConnected);
                    if (isConnected) {
                        // `stopCheck` clears the config handler's queue, so it must run before
                        // 1400 is sent or the new step would be removed too.
                        onNetConnected(); //扫描到之后,关闭定时检查(return)
                        if (configHandler != null) {
                            configHandler.sendEmptyMessage(1400);
                        }
                    } else {
                        if (checkHandler != null) {
                            checkHandler.sendEmptyMessageDelayed(0, 3000); //延迟3s继续检查
                        }
                    }
                }

                @Override
                public void onFaild(String s, int i) {
                    LogUtils.d(TAG, "checkstate() errorMsg = " + s + ",errorCode = " + i);
                    if (checkHandler != null) {
                        checkHandler.sendEmptyMessageDelayed(0, 3000); //延迟3s继续检查
                    }
                }
            });
        }
    }

    /**
     * Same polling as `checkStates` but against the BLE-specific endpoint, chosen by
     * `CheckStateHandler` when the type is BLE.
     */
    private void checkMiniStates() {
        LogUtils.d(TAG, "checkMiniStates()");
        if (checking) {
            BoundApi.getMiniNetStates(randomCode, new ICallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isConnected) {
                    LogUtils.d(TAG, "checkMiniStates() isConnected = " + isConnected);
                    if (isConnected) {
                        onNetConnected(); //扫描到之后,关闭定时检查(return)
                        if (configHandler != null) {
                            configHandler.sendEmptyMessage(1400);
                        }
                    } else {
                        if (checkHandler != null) {
                            checkHandler.sendEmptyMessageDelayed(0, 3000); //延迟3s继续检查
                        }
                    }
                }

                @Override
                public void onFaild(String s, int i) {
                    LogUtils.d(TAG, "checkMiniStates() errorMsg = " + s + ",errorCode = " + i);
                    if (checkHandler != null) {
                        checkHandler.sendEmptyMessageDelayed(0, 3000); //延迟3s继续检查
                    }
                }
            });
        }

    }

    /**
     * Ending the check stops the Cooee loop, cancels the timeout and releases BLE, freeing the
     * config thread for step 1400.
     */
    private void onNetConnected() {
        stopCheck();
    }

    /**
     * Every message on the check thread triggers one poll; re-polling happens only when a poll
     * result schedules message 0 again.
     */
    public class CheckStateHandler extends Handler {

        public CheckStateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // BLE sessions poll the BLE-specific endpoint; every other config type polls the
            // normal one.
            if (SoundConfigType.BLE == getSoundConfigType()) {
                checkMiniStates();
            } else {
                checkStates();
            }
        }
    }

    private CompositeDisposable getDisposables() {
        return disposables;
    }


    /**
     * 配网成功,添加设备到智云平台
     */
    private void configToOrionSuccess(SpeakerInfo speakerDeviceBean) {
        LogUtils.d(TAG, "configToOrionSuccess()");
        OrionDeviceBean o = new OrionDeviceBean();
        o.setSpeakerDeviceI(speakerDeviceBean.speakerDeviceId);
        o.setSpeakerId(speakerDeviceBean.speakerId);
        o.setSsid(speakerDeviceBean.ssid);
        o.setOsVersion(speakerDeviceBean.osVersion);
        o.setModel(speakerDeviceBean.model);
        o.setName(speakerDeviceBean.name);
        o.setSn(speakerDeviceBean.sn);
        // The raw speaker serial is rewritten first, and the model number is then derived from the
        // rewritten serial, so these two lines must stay in this order.
        o.setSn(ConfigUtil.recombindSn(o.getSn()));
        o.setDeviceType(8);
        o.setModelNum(ConfigUtil.getModelNum(o.getSn()));
        bindDeviceToZYCloud(o);
    }

    private void bindDeviceToZYCloud(OrionDeviceBean deviceBean) {
        LogUtils.d("bindDeviceToZYCloud() deviceBean = " + deviceBean.toString());
        JSONObject paramJson = new JSONObject();
        // Created here so that `onSubscribe` can add the request's disposable; `configSuccess` and
        // `configFail` dispose it.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        try {
            paramJson.put("houseId", houseId);
            // The message id combines the current time in milliseconds with the user id.
            paramJson.put("msgId", System.currentTimeMillis() + SDKContext.getInstance().getUserID());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("devType", deviceBean.deviceType);
            jsonObject.put("model", deviceBean.model);
            jsonObject.put("devName", deviceBean.name);
            jsonObject.put("modelNum", deviceBean.modelNum);
            jsonObject.put("sn", deviceBean.sn);
            jsonObject.put("identifier", deviceBean.sn);
            jsonObject.put("devAppId", 1004);
            jsonObject.put("speakerId", deviceBean.speakerId);
            jsonObject.put("osVersion", deviceBean.osVersion);
            paramJson.put("data", jsonObject);
        } catch ( JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("bindDeviceToZYCloud() bindDevice:" + paramJson.toString());
        // The request runs on the IO scheduler and its result arrives on the main thread, from
        // which the next step is posted to the config thread.
        RetrofitManager.getInstance().getApiService().post("/sl/home/device/bind", paramJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MSHomeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        getDisposables().add(d);
                    }

                    @Override
                    public void onNext(MSHomeResponse mzHomeResponse) {
                        LogUtils.d("bindDeviceToZYCloud() onNext data :" + mzHomeResponse.getData());
                        try {
                            JSONObject jsonObject = new JSONObject(mzHomeResponse.getData());
                            // `optString` returns an empty string when "devCode" is absent, and
                            // that empty code is still forwarded to step 1700.
                            String devCode = jsonObject.optString("devCode");
                            Message message = configHandler.obtainMessage(1700);
                            message.obj = devCode;
                            configHandler.sendMessage(message);
                        }catch (Exception e){
                            e.printStackTrace();
                            // A parse failure or a missing handler lands in `onError`, which fails
                            // the session with code -1.
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d("bindDeviceToZYCloud() onError error :" + e.getMessage());
                        runConfigFail(e.getMessage(),-1);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Requests a device sync for a fixed platform id, parsing the body into a generic object for
     * the request.
     */
    private void syncSinglePlatformDevices(final String devCode) {
        LogUtils.d(TAG, "syncUserSinglePlatformDevices()");
        String body = "{\"skill_platform_id\":\"YOUR_SKILL_PLATFORM_ID\"}";
        Object obj = new Gson().fromJson(body, Object.class);
        BoundApi.getSmartHomeSdkPost("/SmartHome/syncUserSinglePlatformDevices", obj, new ICallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(TAG, "syncUserSinglePlatformDevices() onSuccess resultData =  " + result);
                runConfigSuccess(devCode);
            }

            @Override
            public void onFaild(String errorMsg, int code) {
                LogUtils.d(TAG, "syncUserSinglePlatformDevices() onFaild errorMsg =  " + errorMsg);
                // A sync failure is only logged, and the session still reports success with the
                // bound device code.
                runConfigSuccess(devCode);
            }
        });
    }

    private void runConfigSuccess(String devCode) {
        runConfigSuccess(ConfigHelper.this,devCode);
    }

    /**
     * Static form taking the helper explicitly; the instance overload passes `this`.
     */
    private static void runConfigSuccess(ConfigHelper configHelper, String devCode) {
        configHelper.configSuccess(devCode);
    }

    /**
     * Disposes pending requests first, then reports success on the main thread and tears the
     * session down.
     */
    private void configSuccess(final String devCode) {
        LogUtils.d(TAG, "configSuccess() devCode = " + devCode);
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        if (stepCallback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The re-check skips a second report when an earlier outcome already ran
                    // `stopConfig` and cleared the callback.
                    if (stepCallback != null) {
                        stepCallback.onSuccess(devCode);
                        stopConfig();
                    }
                }
            });
        }
    }


    /**
     * 配网失败
     */
    private void runConfigFail(String errorMsg,int indexStep) {
        runConfigFail(ConfigHelper.this, errorMsg,indexStep);
    }

    /**
     * Static form taking the helper explicitly; the instance overload passes `this`.
     */
    private static void runConfigFail(ConfigHelper configHelper, String errorMsg,int indexStep) {
        configHelper.configFail(errorMsg,indexStep);
    }


    /**
     * `indexStep` names the failed stage: the step message code (1000 to 1400) or -1 for bind
     * errors; the failure is reported once and then `stopConfig` runs.
     */
    private void configFail(final String errorMsg,final int indexStep) {
        LogUtils.d(TAG, "configFail() errorMsg = " + errorMsg + ", mConfigCallback = " + stepCallback);
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        if (stepCallback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The first posted outcome clears `stepCallback` through `stopConfig`, so a
                    // later posted outcome finds it null and is dropped.
                    if (stepCallback != null) {
                        stepCallback.onFaild(errorMsg,indexStep);
                        stopConfig();
                    }
                }
            });
        }
    }


}
