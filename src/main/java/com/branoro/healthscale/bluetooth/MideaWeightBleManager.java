/*
 * Drives a Bluetooth body scale on behalf of an H5 page. The page's execute* calls store height,
 * age, sex and a pin, then startBluetoothJob either connects straight to a known MAC or starts a
 * search whose first named result is connected. Outcomes come back through the anonymous
 * weightCallback. It retries dropped links, reports success or failure to the
 * WeightBluetoothCallback, and turns weight and body-composition readings into maps tagged with a
 * cmd code and scale name. A 15-second Handler message bounds each attempt, and init must create
 * the WeightManager before any search or connect call has an effect.
 */
package com.branoro.healthscale.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.healthscale.bluetooth.bean.BluetoothInfo;
import com.branoro.healthscale.bluetooth.bean.ScaleInfoV1;
import com.branoro.healthscale.bluetooth.bean.ScaleInfoV2;
import com.branoro.healthscale.bluetooth.callback.WeightBluetoothCallback;
import com.branoro.healthscale.library.inuker.search.SearchResult;
import com.branoro.healthscale.library.midea.mwellness.frame.common.BluetoothUtil;
import com.branoro.healthscale.library.midea.mwellness.weight.IWeightManagerSimpleImpl;
import com.branoro.healthscale.library.midea.mwellness.weight.WeightManager;
import com.branoro.healthscale.library.midea.mwellness.weight.bean.WeightInfo;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one scale session in instance fields. getInstance hands out a lazily created shared
 * object, but the public constructor still allows separate instances with their own state.
 */
public class MideaWeightBleManager {
    private static final String TAG = "MideaWeightBleManager";

    /**
     * Scale SDK handle, created by init or executeH5ReconnectBluetooth and set back to null by
     * disconnectBluetooth and release; other methods check it for null, so their search and
     * connect steps are skipped while it is absent.
     */
    private WeightManager weightManager;
    /**
     * Receiver of connection results and reading maps; it may be null, and each report checks it
     * before calling.
     */
    private WeightBluetoothCallback callback;
    private Context mContext = null;
    /**
     * Remembered from the last H5 connect or reconnect call, so deviceDisConnected can rerun
     * startBluetoothJob with it.
     */
    private Activity activity = null;
    /**
     * Current target device. An empty mac makes startBluetoothJob search instead of connecting,
     * and the name decides V1 versus V2 output in isScaleV1; onSearchStarted sets it to null.
     */
    private BluetoothInfo bluetoothInfo;
    /**
     * 秤灯pin码
     */
    private String pinCode;
    /**
     * Set at the start of each job and used only to log the seconds taken until service discovery;
     * the timeout resets it to 0.
     */
    private long startTime;
    /**
     * Registered once in init and unregistered in release; kept so the same instance can be
     * unregistered.
     */
    private BluetoothStateReceiver stateReceiver;
    /**
     * 是否已经初始化
     */
    private boolean initialized;
    /**
     * 重连次数
     */
    private int reconnectCount;
    /**
     * 蓝牙秤服务已发现，可以同步userinfo
     */
    private boolean bluetoothDeviceOk;

    //连接超时消息what
    private final int connectTimeoutWhat = 1;
    //连接超时时长（毫秒）
    private final int connectTimeoutMillis = 15000;

    /**
     * SDK event sink holding the whole connection state machine: search results lead to
     * connectBluetoothDevice, service discovery counts as success, and failures and timeouts end
     * in bindBluetoothFail.
     */
    private IWeightManagerSimpleImpl weightCallback = new IWeightManagerSimpleImpl() {

        @Override
        public void onDeviceFounded(SearchResult device) {
            LogUtils.i(TAG, "蓝牙搜索到设备 ：" + device);
            logDebug("蓝牙搜索到设备 ：" + device);
            // A device without a name is ignored, because the name is what later selects the
            // first- or second-generation output format.
            if (device == null || TextUtils.isEmpty(device.getName())) {
                return;
            }
            /** 一代蓝牙称 */
            if ("MW-S1".equals(device.getName())) {
                LogUtils.i(TAG, "发现一代蓝牙秤 " + device);
                /** 二代蓝牙称 */
            } else if ("MW-S2".equals(device.getName())) {
                LogUtils.i(TAG, "发现二代蓝牙秤 " + device);
            }

            // onSearchStarted clears bluetoothInfo, so a fresh object is needed before recording
            // the found device.
            if (bluetoothInfo == null) {
                bluetoothInfo = new BluetoothInfo();
            }
            bluetoothInfo.mac = device.getAddress();
            bluetoothInfo.name = device.getName();

            // Any named device is taken as the target, not only the two names logged above. The
            // search result is connected at once.
            connectBluetoothDevice();
        }

        @Override
        public void onSearchStarted() {
            /** 更改连接or搜索状态 */
            bluetoothInfo = null;
            LogUtils.i(TAG, "onSearchStarted()蓝牙开始搜索");
            logDebug("onSearchStarted()蓝牙开始搜索");

        }

        @Override
        public void onSearchStopped() {
            LogUtils.i(TAG, "onSearchStopped()蓝牙结束搜索");
            logDebug("onSearchStopped()蓝牙结束搜索");

            // Nothing was recorded since the search began, so the attempt is reported as failed.
            if (bluetoothInfo == null || TextUtils.isEmpty(bluetoothInfo.mac)) {
                LogUtils.w(TAG, "没有发现任何蓝牙设备，绑定失败！");
                bindBluetoothFail();
            }

        }

        @Override
        public void startConnect() {
            LogUtils.i(TAG, bluetoothInfo + " , startConnect() 蓝牙秤开始连接....");
            logDebug("startConnect() 蓝牙秤开始连接....");

        }

        @Override
        public void connectFail() {
            LogUtils.i(TAG, bluetoothInfo + " , connectFail() 蓝牙秤连接失败....");
            logDebug("connectFail() 蓝牙秤连接失败....");

            // The pending timeout is dropped so it cannot report a second failure for this same
            // attempt later.
            timeoutHandler.removeMessages(connectTimeoutWhat);
            bindBluetoothFail();
        }

        @Override
        public void deviceConnected() {
            LogUtils.i(TAG, bluetoothInfo + " , deviceConnected() 蓝牙秤连接上了....");
            logDebug("deviceConnected() 蓝牙秤连接上了");

        }

        @Override
        public void deviceDisConnected() {
            LogUtils.i(TAG, bluetoothInfo + " , deviceDisConnected() 蓝牙秤连接断开....");
            logDebug("deviceDisConnected() 蓝牙秤连接断开....");

            // reconnectCount is reset to 0 by each H5 connect or reconnect call. Drops 1 to 3
            // raise it to 1, 2, 3, and each reruns startBluetoothJob. On drop 4 the count is
            // already 3, so disconnection is reported and a fresh search starts. The count is not
            // reset, so any later drop also goes straight to search.
            if (reconnectCount >= 3) {
                logDebug("重连" + reconnectCount + "次，不再重连，认为失败");
                LogUtils.i(TAG, "重连" + reconnectCount + "次，不再重连，认为失败");
                if (callback != null) {
                    callback.onDeviceDisConnected();
                }
                LogUtils.i(TAG, "重连次数达到3次以上,可能是连接后立马被断开导致。尝试重新搜索蓝牙设备再连接......");
                logDebug("尝试重新搜索蓝牙设备再连接");
                if (weightManager != null) {
                    weightManager.search();
                }
            } else {
                /** 断开后自动重连 */
                reconnectCount++;
                logDebug("连接后自动断开,自动发起重连机制 第" + reconnectCount + "次");
                LogUtils.i(TAG, "连接后自动断开,自动发起重连机制 第" + reconnectCount + "次");
                // startBluetoothJob reconnects directly when the mac is still known, and re-arms
                // the 15 s timeout for this retry.
                startBluetoothJob(activity, true);
            }
        }

        @Override
        public void discoveryService() {
            // Service discovery, not the raw link, is the point this class treats as a successful
            // bind.
            LogUtils.i(TAG, "discoveryService() 蓝牙秤连接成功....耗时: "
                    + ((System.currentTimeMillis() - startTime) / 1000) + "秒");
            logDebug("discoveryService() 蓝牙秤连接成功....耗时: "
                    + ((System.currentTimeMillis() - startTime) / 1000) + "秒");

            /** 蓝牙通道配通知H5 */
            bindBluetoothSuccess();
            /** 设置蓝牙秤物理通道已经ready好了，这个条件也是同步用户信息必要条件 */
            bluetoothDeviceOk = true;
            // The flag must be set before this call, because syncUserInfo returns early while
            // bluetoothDeviceOk is false; without a pin the sync waits for a later H5 call.
            syncUserInfo(1, pinCode);
        }

        @Override
        public void discoveryServiceFail() {
            LogUtils.i(TAG, "discoveryServiceFail() 蓝牙服务发现失败........");
            logDebug("discoveryServiceFail() 蓝牙服务发现失败........");

            /** 没有发现服务就认为绑定失败 */
            timeoutHandler.removeMessages(connectTimeoutWhat);
            // The failure is reported first, then the link is dropped and a new search started.
            // The timeout was just removed, so this search runs without the 15 s bound.
            bindBluetoothFail();
            LogUtils.i(TAG, "蓝牙服务发现失败,尝试重新搜索蓝牙设备再连接......");
            logDebug("蓝牙服务发现失败,重新搜索....");
            if (weightManager != null) {
                weightManager.disconnect();
                weightManager.search();
            }
        }

        @Override
        public void isAlreadyConnect() {
            LogUtils.i(TAG, "isAlreadyConnect()........");
            // An already existing connection is reported as a successful bind without waiting for
            // service discovery.
            bindBluetoothSuccess();
        }

        @Override
        public void isAlreadySearching() {
            LogUtils.i(TAG, "已经在搜索蓝牙设备中........");
            logDebug("已经在搜索蓝牙设备中........");

        }

        @Override
        public void weightFromDevice(String weightValue, boolean isStable) {
            LogUtils.i(TAG, bluetoothInfo + " 称重成功，" + "isStable : " + isStable
                    + " , weightValue : " + weightValue);

            /** 显示称重信息- 蓝牙秤 */
            if (isScaleV1()) {
                // Live readings carry no BMI, so null is passed and the output shows BMI 0.
                showWeightValueDataV1(weightValue, null, isStable);
            } else {
                showWeightValueDataV2(weightValue, null, isStable);
            }
        }

        @Override
        public void healthInfoFromDevice(WeightInfo weightInfo) {
            LogUtils.i(TAG, "healthInfoFromDevice weightInfo : " + weightInfo);

            // A missing result is replaced by a fresh WeightInfo so the field reads below do not
            // throw and a reply is still sent.
            if (weightInfo == null) {
                logDebug("收不到阻抗值,weightInfo为null");
                LogUtils.i(TAG, "收不到阻抗值,weightInfo为null");
                weightInfo = new WeightInfo();
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n收到健康信息:");
            stringBuilder.append("\nBMI:" + weightInfo.bmi);
            stringBuilder.append("\n脂肪:" + weightInfo.fat);
            stringBuilder.append("\n水分:" + weightInfo.moisture);
            stringBuilder.append("\n骨骼:" + weightInfo.bone);
            stringBuilder.append("\n肌肉:" + weightInfo.muscle);
            stringBuilder.append("\n卡路里:" + weightInfo.metabolic);
            stringBuilder.append("\n阻抗值:" + weightInfo.impedance);
            LogUtils.i(TAG, bluetoothInfo + " ， healthInfoFromDevice "
                    + stringBuilder.toString());

            // A first-generation scale gets two maps through showHealthBleScaleFirst: FE with
            // weight and BMI, then FD with the full body data. Other scales get FD with weight,
            // then FC with full data, through showHealthBleScaleSecond.
            if (isScaleV1()) {
                showWeightValueDataV1(weightInfo.weight, weightInfo.bmi, true);
                LogUtils.i(TAG, "显示一代蓝牙秤健康信息");
                logDebug("显示一代蓝牙秤健康信息 " + stringBuilder.toString());
                showHealthValueDataV2(weightInfo);
            } else {
                showWeightValueDataV2(weightInfo.weight, weightInfo.bmi, true);
                LogUtils.i(TAG, "显示二代蓝牙秤健康信息");
                logDebug("显示二代蓝牙秤健康信息 " + stringBuilder.toString());
                showHealthValueDataV3(weightInfo);
            }
        }
    };

    /**
     * 判断是否是蓝牙秤v1。
     *
     * @return true:是一代蓝牙秤 false:不是一代蓝牙秤
     */
    private boolean isScaleV1() {
        // False when no device is set or the name is anything else, so unknown scales are
        // formatted as second generation.
        return bluetoothInfo != null
                && TextUtils.equals(bluetoothInfo.name, "MW-S1");
    }

    /**
     * Forwards adapter on and off changes as EventBus events, one fixed code per state.
     * Intermediate states such as turning on are ignored.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(),
                    BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The -1 default matches neither state, so an intent without the extra posts
                // nothing.
                int blueState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, -1);
                if (blueState == BluetoothAdapter.STATE_ON) {
                    EventBus.getDefault().post(
                            new EventCenter<Integer>(2139));
                } else if (blueState == BluetoothAdapter.STATE_OFF) {
                    EventBus.getDefault().post(
                            new EventCenter<Integer>(2140));
                }
            }
        }
    }

    private static MideaWeightBleManager instance;

    public MideaWeightBleManager() {
    }

    /**
     * Double-checked creation: the lock makes only one thread build the instance when several race
     * on the first call.
     */
    public static MideaWeightBleManager getInstance() {
        if (instance == null) {
            synchronized (MideaWeightBleManager.class) {
                if (instance == null) {
                    instance = new MideaWeightBleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stops search and link, reports disconnection, and clears the timeout. weightManager becomes
     * null, so later connects do nothing until init or executeH5ReconnectBluetooth creates a new
     * one.
     */
    public void disconnectBluetooth() {
        LogUtils.i(TAG, "断开连接蓝牙设备 disconnectBluetooth .............................");

        if (weightManager != null) {
            /** 设置一个不要回调的空的callback */
            weightManager.setCallback(new IWeightManagerSimpleImpl());
            weightManager.stopSearch();

            // 关闭蓝牙连接
            weightManager.disconnect();

            // 清空缓存
            weightManager.refreshCache();

            this.weightManager = null;
        }
        if (callback != null) {
            // Disconnection is reported here directly, since SDK events no longer reach
            // weightCallback.
            callback.onDeviceDisConnected();
        }
        /** 清除超时检测消息 */
        timeoutHandler.removeMessages(connectTimeoutWhat);
    }

    /**
     * 开始连接美居称。
     *
     * @param height     身高
     * @param age        年龄
     * @param sex        性别
     * @param pin        秤灯对码pin码
     * @param macAddress mac地址
     * @param name       蓝牙名称: MW-S1
     */
    public void startConnectBluetooth(Activity activity, int height, int age,
                                      int sex, String pin, String macAddress, String name) {
        // Unlike the H5 paths, the mac is kept as given, so any non-empty value connects directly.
        // The literal "undefined" from the page counts as no mac and leads to a search.
        pinCode = pin;
        if ("undefined".equalsIgnoreCase(macAddress)) {
            macAddress = "";
        }
        bluetoothInfo = new BluetoothInfo(macAddress, name);
        reconnectCount = 0;

        /** 打印H5的连接的入参 */
        LogUtils.i("H5信息,iHeight:" + height + " ,iAge:" + age + ","
                + "iSex:" + sex + "," + "mac:" + macAddress + ",name: " + name
                + ",pin:" + pinCode);
        logDebug("H5信息,iHeight:" + height + " ,iAge:" + age + "," + "iSex:"
                + sex + "," + "mac:" + macAddress + ",name: " + name + ",pin:"
                + pinCode);

        /** 设置用户信息 */
        if (weightManager != null) {
            // sex goes through String into Byte.valueOf, which throws for values outside
            // -128..127. For example, 1 becomes byte 1. A failure is only printed, and connecting
            // continues.
            try {
                /** 用户信息 */
                weightManager.setUserInfo(Byte.valueOf(String.valueOf(sex)),
                        height, age);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startBluetoothJob(activity, true);
    }

    /**
     * Common start for every attempt. It fails at once without location permission or Bluetooth;
     * otherwise it connects or searches and then arms the single timeout.
     */
    private void startBluetoothJob(Activity activity, boolean isEmptyMac) {
        // Measured from here, so the logged discovery time includes a search.
        startTime = System.currentTimeMillis();
        /** 没有定位权限 或者 没有开蓝牙 就不走下面的逻辑 */
        if (!BluetoothUtil.isLocationPermissionReady(activity)
                || !BluetoothUtil.isBluetoothReady(activity)) {
            LogUtils.e(TAG, "蓝牙状态和定位状态没有ready，无法连接蓝牙秤.......");
            if (weightManager != null) {
                weightManager.stopSearch();
            }
            // The attempt fails immediately, and return skips arming the timeout, so only one
            // failure is reported.
            bindBluetoothFail();
            return;

        }
        LogUtils.i(TAG, "startBluetoothJob " + bluetoothInfo + " , mBluetoothDevicePinCode : " + pinCode);

        // A known mac connects directly; otherwise the search result arrives later through
        // onDeviceFounded, which then connects.
        if (bluetoothInfo != null && !TextUtils.isEmpty(bluetoothInfo.mac)) {
            logDebug("本地" + bluetoothInfo + " , 直接连接");
            /**
             * 有保存H5传过来的蓝牙地址信息，直接按此蓝牙信息连接
             */
            connectBluetoothDevice();

        } else {
            /*
             * 其他情况下，先搜索蓝牙设备，按搜索到的蓝牙设备连接
             */
            logDebug("本地没mac，搜索中.....");
            LogUtils.i(TAG, "连接设备之前，开始搜索蓝牙设备......");
            logDebug("连接设备之前，开始搜索蓝牙设备......");
            if (weightManager != null) {
                weightManager.search();
            }
        }
        /** 超过15s还都没有连接上，执行超时逻辑，干掉搜索和连接 */
        timeoutHandler.removeMessages(connectTimeoutWhat);
        // Any pending timeout is removed first, so repeated calls such as auto-reconnects restart
        // the 15 s window instead of stacking several messages.
        timeoutHandler.sendEmptyMessageDelayed(connectTimeoutWhat,
                connectTimeoutMillis);
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this object, so that
     * thread must have a Looper, normally the main thread.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // After 15000 ms without success or failure, it stops search and link and reports the
            // failure.
            if (msg.what == connectTimeoutWhat) {
                LogUtils.w(TAG, "APP检测到蓝牙连接已经超时（15秒）,通知H5蓝牙秤连接失败.....");
                logDebug("APP检测到蓝牙连接已经超时（15秒）,通知H5蓝牙秤连接失败.....");

                if (weightManager != null) {
                    weightManager.stopSearch();
                    weightManager.disconnect();
                }
                timeoutHandler.removeMessages(connectTimeoutWhat);
                // bindBluetoothFail also clears the ready flag, so a late pin cannot start a sync
                // on the abandoned link.
                bindBluetoothFail();
                startTime = 0;
            }
            return false;
        }
    });

    /**
     * Needs both the SDK handle and a mac, and returns silently otherwise. An existing connection
     * is only logged, and connect is called regardless.
     */
    private void connectBluetoothDevice() {
        if (weightManager == null) {
            return;
        }
        LogUtils.i(TAG, "开始连接蓝牙设备, connectBluetoothDevice " + bluetoothInfo
                + " , 当前是否有蓝牙连接：" + weightManager.isConnected()
                + " , mWeightManager.getCurrentMac() : "
                + weightManager.getCurrentMac() + " , mIsBluetoothDeviceOk : "
                + bluetoothDeviceOk);
        /** 如果当前没有mac地址，不给连接，直接退出 */
        if (bluetoothInfo == null || TextUtils.isEmpty(bluetoothInfo.mac)) {
            return;
        }

        if (weightManager.isConnected()) {
            LogUtils.i(TAG, "当前已有蓝牙连接，重新连接新蓝牙设备");
            logDebug("当前已有蓝牙连接，重新连接新蓝牙设备");
        }

        LogUtils.i(TAG, "用蓝牙秤SDK的connect()方法连接蓝牙设备.....");
        logDebug("用蓝牙秤SDK的connect()方法连接蓝牙设备.....");
        weightManager.connect(bluetoothInfo.mac);
        // Cleared so that user sync waits for discoveryService on this new link instead of using
        // the readiness of a previous one.
        bluetoothDeviceOk = false;
    }

    /**
     * 同步userinfo。
     */
    private void syncUserInfo(int category, String pinCode) {

        // category is 1 at every call in this class; the pinCode parameter shadows the field of
        // the same name.
        LogUtils.i(TAG, "同步用户信息 pinCode : " + pinCode
                + " , mIsBluetoothDeviceOk : " + bluetoothDeviceOk);
        logDebug("同步用户信息 pinCode : " + pinCode
                + " , mIsBluetoothDeviceOk : " + bluetoothDeviceOk);

        // Both a pin and a discovered service are required. Whichever arrives last triggers the
        // sync: discoveryService on one side, and the pin or write-data calls from the page on the
        // other.
        if (TextUtils.isEmpty(pinCode) || !bluetoothDeviceOk) {
            return;
        }
        if (weightManager == null) {
            return;
        }
        weightManager.syncUser(category, pinCode);
    }

    /**
     * Single failure report for timeout, connect failure, discovery failure, empty search and
     * missing permissions; it also clears the timeout and the ready flag.
     */
    private void bindBluetoothFail() {
        LogUtils.i(TAG, " bindBluetoothFail mBluetoothInfo : " + bluetoothInfo);
        logDebug("蓝牙秤连接失败，通知H5更新");
        timeoutHandler.removeMessages(connectTimeoutWhat);
        bluetoothDeviceOk = false;
        if (callback != null) {
            callback.onConnectFail(bluetoothInfo);
        }
    }

    /**
     * Success stops any running search, cancels the timeout and reports the current device.
     * Everything after the callback only decides whether to log.
     */
    private void bindBluetoothSuccess() {

        LogUtils.i(TAG, " bindBluetoothSuccess mBluetoothInfo : " + bluetoothInfo);

        if (weightManager != null) {
            weightManager.stopSearch();
        }

        timeoutHandler.removeMessages(connectTimeoutWhat);
        if (callback != null) {
            callback.onConnectSuccess(bluetoothInfo);
        }
        if (bluetoothInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(SDKContext.getInstance().getUserID())) {
            return;
        }
        LogUtils.i(TAG, " mac保存到本地 " + bluetoothInfo);

    }

    /**
     * The application context is stored, so the long-lived instance does not hold an Activity.
     * Both guards make repeated calls reuse the manager and avoid registering the receiver twice.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        if (weightManager == null) {
            weightManager = new WeightManager(mContext, weightCallback, false);
        }

        if (stateReceiver == null) {
            stateReceiver = new BluetoothStateReceiver();
            IntentFilter filter = new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(stateReceiver, filter);
        }
        initialized = true;
    }

    /**
     * The receiver is unregistered only after a successful init, since mContext is set there;
     * initialized then goes false so the next H5 connect calls init again.
     */
    public void release() {
        if (weightManager != null) {
            weightManager.setCallback(null);
            weightManager = null;
        }
        if (stateReceiver != null && initialized) {
            mContext.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        initialized = false;
    }

    public void setCallback(WeightBluetoothCallback callback) {
        this.callback = callback;
    }

    /**
     * 执行H5连接蓝牙。
     */
    public void executeH5ConnectBluetooth(Activity activity,
                                          JSONObject jsonObject) {
        // The first H5 connect initialises with the activity's application context, even when the
        // JSON turns out to be empty.
        if (!initialized) {
            init(activity);
        }
        if (jsonObject == null || jsonObject.length() <= 0) {
            return;
        }
        this.activity = activity;

        LogUtils.i(TAG, "H5发起开始连接蓝牙秤 " + jsonObject);
        logDebug("H5发起开始连接蓝牙秤");
        // optInt gives 0 and optString gives an empty string for missing keys, so absent fields
        // become sex 0 and an empty pin or mac.
        int iHeight = jsonObject.optInt("height");
        int iAge = jsonObject.optInt("age");
        int iSex = jsonObject.optInt("sex");
        pinCode = jsonObject.optString("pin");
        String mac = jsonObject.optString("mac");
        String name = jsonObject.optString("name");
        // bluetoothInfo is reset on every call, so a mac from an earlier session is never reused.
        bluetoothInfo = new BluetoothInfo("", "");
        reconnectCount = 0;

        LogUtils.i("H5信息,iHeight:" + iHeight + " ,iAge:" + iAge + "," + "iSex:"
                + iSex + "," + "pin:" + pinCode);
        logDebug("H5信息,iHeight:" + iHeight + " ,iAge:" + iAge + "," + "iSex:"
                + iSex + "," + "pin:" + pinCode);
        /** 设置用户信息 */
        try {
            /** 用户信息 */
            weightManager.setUserInfo(Byte.valueOf(String.valueOf(iSex)),
                    iHeight, iAge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no mac the empty bluetoothInfo stays, and startBluetoothJob searches; otherwise the
        // mac is uppercased, for example "aa:bb" becomes "AA:BB", and connected directly.
        boolean isNoLocalMac = false;
        if (TextUtils.isEmpty(mac)) {
            isNoLocalMac = true;
        } else {
            bluetoothInfo.mac = mac.toUpperCase();
            bluetoothInfo.name = name;
        }

        startBluetoothJob(activity, isNoLocalMac);
    }

    /**
     * 执行H5发起开始同步PIN码
     */
    public void executeH5ReceiveUserPin(JSONArray jsonArray) {
        // The pin is read from index 0. It is synced now only if the service is already
        // discovered; otherwise it is stored for discoveryService to use.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        pinCode = jsonArray.optString(0);
        logDebug("收到Pin : " + pinCode);
        LogUtils.i(TAG, "收到Pin : " + jsonArray);
        if (bluetoothDeviceOk) {
            syncUserInfo(1, pinCode);
        }
    }

    /**
     * 执行H5 重新连接蓝牙秤
     */
    public void executeH5ReconnectBluetooth(Activity activity,
                                            JSONArray jsonArray) {
        // Reads height, age, sex and pin from indices 1 to 4; index 0 is not read here.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        this.activity = activity;
        // Creates the manager with the stored context if disconnectBluetooth or release removed
        // it, without registering the receiver again.
        if (weightManager == null) {
            weightManager = new WeightManager(mContext, weightCallback, false);
        }
        LogUtils.i(TAG, " H5发起重新连接蓝牙秤 " + jsonArray);
        logDebug("H5发起重新连接蓝牙秤");

        int iHeight = jsonArray.optInt(1);
        int iAge = jsonArray.optInt(2);
        int iSex = jsonArray.optInt(3);
        pinCode = jsonArray.optString(4);

        // The mac is always cleared, so a reconnect requested by the page always searches first.
        bluetoothInfo = new BluetoothInfo("", "");
        reconnectCount = 0;
        LogUtils.i("H5信息,iHeight:" + iHeight + " ,iAge:" + iAge + "," + "iSex:"
                + iSex + ",mac:,name: ,pin:" + pinCode);
        logDebug("H5信息,iHeight:" + iHeight + " ,iAge:" + iAge + "," + "iSex:"
                + iSex + ",mac:,name: ,pin:" + pinCode);

        /** 设置用户信息 */
        if (weightManager != null) {
            try {
                /** 用户信息 */
                weightManager.setUserInfo(Byte.valueOf(String.valueOf(iSex)),
                        iHeight, iAge);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startBluetoothJob(activity, false);
    }

    /**
     * H5通知开始同步数据
     */
    public void executeH5WriteDataBlue() {

        logDebug("H5通知开始同步数据");
        LogUtils.i(TAG, "开始同步数据..........PIN码 mBluetoothDevicePinCode : " + pinCode);
        // Uses the last stored pin, so it only syncs if a pin arrived earlier and the service is
        // ready.
        syncUserInfo(1, pinCode);
    }

    /**
     * H5通知开始同步数据，cmd为01时同步
     */
    public void executeH5WriteDataBlueV2(JSONObject data) {
        if (data == null || data.length() <= 0) {
            return;
        }
        String commandCode = data.optString("cmd");
        LogUtils.i(TAG, data + " , commandCode : " + commandCode);
        // Only cmd "01" triggers a sync. The pin in the data replaces the stored one, so a missing
        // "pin" key leaves it empty and the sync is skipped.
        if (TextUtils.equals("01", commandCode)) {

            logDebug("H5通知开始同步数据");
            pinCode = data.optString("pin");
            LogUtils.i(TAG, "蓝牙秤开始同步数据..........PIN码 mBluetoothDevicePinCode : " + pinCode);
            syncUserInfo(1, pinCode);
        }
    }

    private void logDebug(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
    }

    /**
     * Live first-generation reading. An unparseable weight stays 0 and is still sent, while a
     * negative one such as "-0.5" is dropped. steady is 1 for stable and 2 otherwise.
     */
    private void showWeightValueDataV1(String weightValue, String bmiValue,
                                       boolean isStable) {

        LogUtils.i(TAG, "showWeightValueDataV1 weightValue : " + weightValue
                + " , bmiValue : " + bmiValue + " , isStable : " + isStable);

        /** 过滤掉非法的称重数据不让显示出去 */
        float weightFloat = 0.0f;
        try {

            if (!TextUtils.isEmpty(weightValue)) {
                weightFloat = Float.valueOf(weightValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (weightFloat < 0) {
            LogUtils.w(TAG, "过滤掉非法的称重数据 weightFloat : " + weightFloat);
            return;
        }

        logDebug("称重成功，" + " weightValue : " + weightValue + " , bmiValue : "
                + bmiValue + " , isStable : " + isStable);

        float bmiFloat = 0.0f;
        try {
            if (!TextUtils.isEmpty(bmiValue)) {
                bmiFloat = Float.valueOf(bmiValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First-generation live readings use cmd FE and carry weight, steady and BMI inside a
        // ScaleInfoV2 under "data".
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "FE");
        map.put("name", "MW-S1");

        ScaleInfoV2 scaleInfoV2 = new ScaleInfoV2();
        scaleInfoV2.setWeight(weightFloat);
        scaleInfoV2.setSteady(isStable ? 1 : 2);
        scaleInfoV2.setBmi(bmiFloat);
        map.put("data", scaleInfoV2);
        if (callback != null) {
            callback.showHealthBleScaleFirst(map);
        }
    }

    /**
     * 一代秤健康信息，cmd为FD，通过showHealthBleScaleFirst回调
     */
    private void showHealthValueDataV2(WeightInfo weightInfo) {
        logDebug("通过称重阻抗值，显示蓝牙秤健康信息 " + weightInfo);
        LogUtils.i(TAG, "showHealthValueDataV2 通过称重阻抗值，显示蓝牙秤健康信息 "
                + bluetoothInfo + " ， weightInfo " + weightInfo);
        if (weightInfo == null) {
            return;
        }
        float weight = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.weight)) {
            try {
                weight = Float.valueOf(weightInfo.weight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float bmi = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.bmi)) {
            try {
                bmi = Float.valueOf(weightInfo.bmi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float fat = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.fat)) {
            try {
                fat = Float.valueOf(weightInfo.fat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float moisture = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.moisture)) {
            try {
                moisture = Float.valueOf(weightInfo.moisture);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float muscle = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.muscle)) {
            try {
                muscle = Float.valueOf(weightInfo.muscle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float bone = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.bone)) {
            try {
                bone = Float.valueOf(weightInfo.bone);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int metabolic = 0;
        if (!TextUtils.isEmpty(weightInfo.metabolic)) {
            try {
                metabolic = Float.valueOf(weightInfo.metabolic).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The full first-generation result is cmd FD with a ScaleInfoV1 under "data", always
        // marked steady 1 because it follows a completed measurement.
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "FD");
        map.put("name", "MW-S1");
        ScaleInfoV1 scaleInfoV1 = new ScaleInfoV1();
        scaleInfoV1.setWeight(weight);
        scaleInfoV1.setBmi(bmi);
        scaleInfoV1.setSteady(1);
        scaleInfoV1.setFatRatio(fat);
        scaleInfoV1.setWaterRatio(moisture);
        scaleInfoV1.setMuscleRatio(muscle);
        scaleInfoV1.setSkeletonRatio(bone);
        scaleInfoV1.setMetabolicRatio(metabolic);
        map.put("data", scaleInfoV1);

        LogUtils.d("s");

        if (callback != null) {
            callback.showHealthBleScaleFirst(map);
        }
    }

    /**
     * Second-generation live reading with the same parsing and negative-weight filter as the V1
     * version. Weight, BMI and steady sit at the top level of the map, and "data" is an empty
     * ScaleInfoV2.
     */
    private void showWeightValueDataV2(String weightValue, String bmiValue,
                                       boolean isStable) {
        LogUtils.i(TAG, "showWeightValueDataV2 " + weightValue + " , bmiValue : " + bmiValue + " , isStable : " + isStable);

        float weightFloat = 0.0f;
        try {

            if (!TextUtils.isEmpty(weightValue)) {
                weightFloat = Float.valueOf(weightValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (weightFloat < 0) {
            LogUtils.w(TAG, "过滤掉非法的称重数据 weightFloat : " + weightFloat);
            return;
        }

        logDebug(" 称重成功，" + " weightValue : " + weightValue + " , bmiValue : "
                + bmiValue + " , isStable : " + isStable);

        float bmiFloat = 0.0f;
        try {
            if (!TextUtils.isEmpty(bmiValue)) {
                bmiFloat = Float.valueOf(bmiValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> map = new HashMap<>();
        // The same FD code as the first-generation full result, but with name MW-S2 and sent
        // through showHealthBleScaleSecond, so receivers must check the name too.
        map.put("cmd", "FD");
        map.put("name", "MW-S2");
        map.put("steady", isStable ? 1 : 2);
        map.put("bmi", bmiFloat);
        map.put("weight", weightFloat);
        map.put("data", new ScaleInfoV2());

        if (callback != null) {
            callback.showHealthBleScaleSecond(map);
        }
    }

    /**
     * 二代秤健康信息，cmd为FC，通过showHealthBleScaleSecond回调
     */
    private void showHealthValueDataV3(WeightInfo weightInfo) {
        logDebug("通过称重阻抗值，显示蓝牙秤健康信息 " + weightInfo);
        LogUtils.i(TAG, "showHealthValueDataV2 通过称重阻抗值，显示蓝牙秤健康信息 "
                + bluetoothInfo + " ， weightInfo " + weightInfo);
        if (weightInfo == null) {
            return;
        }
        float weight = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.weight)) {
            try {
                weight = Float.valueOf(weightInfo.weight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float bmi = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.bmi)) {
            try {
                bmi = Float.valueOf(weightInfo.bmi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float fat = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.fat)) {
            try {
                fat = Float.valueOf(weightInfo.fat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float moisture = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.moisture)) {
            try {
                moisture = Float.valueOf(weightInfo.moisture);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float muscle = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.muscle)) {
            try {
                muscle = Float.valueOf(weightInfo.muscle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float bone = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.bone)) {
            try {
                bone = Float.valueOf(weightInfo.bone);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int metabolic = 0;
        if (!TextUtils.isEmpty(weightInfo.metabolic)) {
            try {
                metabolic = Float.valueOf(weightInfo.metabolic).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        float subFat = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.subFat)) {
            try {
                subFat = Float.valueOf(weightInfo.subFat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        float boneMass = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.boneMass)) {
            try {
                boneMass = Float.valueOf(weightInfo.boneMass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int visceralFat = 0;
        if (!TextUtils.isEmpty(weightInfo.visceralFat)) {
            try {
                // Visceral fat, body age and body type are parsed as float and then truncated, so
                // "8.9" gives 8.
                visceralFat = Float.valueOf(weightInfo.visceralFat).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        float protein = 0.0f;
        if (!TextUtils.isEmpty(weightInfo.protein)) {
            try {
                protein = Float.valueOf(weightInfo.protein);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int bodyAge = 0;
        if (!TextUtils.isEmpty(weightInfo.bodyAge)) {
            try {
                bodyAge = Float.valueOf(weightInfo.bodyAge).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int bodyType = 0;
        if (!TextUtils.isEmpty(weightInfo.bodyType)) {
            try {
                bodyType = Float.valueOf(weightInfo.bodyType).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Weight, BMI and steady 1 go at the top level, like the live V2 map, while
        // body-composition values go inside the ScaleInfoV2 under "data" with cmd FC.
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "FC");
        map.put("name", "MW-S2");
        map.put("steady", 1);
        map.put("bmi", bmi);
        map.put("weight", weight);
        ScaleInfoV2 scaleInfoV2 = new ScaleInfoV2();
        scaleInfoV2.setBodyFat(fat);
        scaleInfoV2.setBodyHydro(moisture);
        scaleInfoV2.setBodyMuscle(muscle);
        scaleInfoV2.setBodyBone(bone);
        scaleInfoV2.setBodyBMR(metabolic);
        scaleInfoV2.setBodyBcutaneousFat(subFat);
        scaleInfoV2.setBodyBoneMuscle(boneMass);
        scaleInfoV2.setBodyVisceralFat(visceralFat);
        scaleInfoV2.setBodyProtein(protein);
        scaleInfoV2.setBodyAge(bodyAge);
        scaleInfoV2.setBodyHealth(bodyType);
        map.put("data", scaleInfoV2);

        if (callback != null) {
            callback.showHealthBleScaleSecond(map);
        }
    }
}
