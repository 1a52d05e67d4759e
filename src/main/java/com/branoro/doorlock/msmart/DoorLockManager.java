/*
 * Singleton facade that an app uses to scan for, connect to and command smart door locks over BLE,
 * built on the BleManager library and DoorLockTransportManager. A connection runs as a chain:
 * connect or scanAndConnect sets the shared connecting flag, the BLE connect callback hands the
 * GATT to doNotifyAndAuth, NotifyCallback enables notifications and stores the device in
 * doorLockDeviceMap, and NotifySecurityTask runs the key agreement, whose result is posted back on
 * the main thread. The connecting flag allows one connect job at a time; later requests return
 * silently until a success, failure, disconnect or timeout clears it. Most command methods check
 * their input, delegate to DoorLockTransportManager and repost its results onto mainHandler. init
 * must run before anything that touches bleManager or the device map.
 */
package com.branoro.doorlock.msmart;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.doorlock.beken.BekenBleOtaUpgrader;
import com.branoro.doorlock.clj.fastble.BleManager;
import com.branoro.doorlock.clj.fastble.bluetooth.BleBluetooth;
import com.branoro.doorlock.clj.fastble.callback.BleGattCallback;
import com.branoro.doorlock.clj.fastble.callback.BleRssiCallback;
import com.branoro.doorlock.clj.fastble.callback.BleScanAndConnectCallback;
import com.branoro.doorlock.clj.fastble.callback.BleScanCallback;
import com.branoro.doorlock.clj.fastble.data.BleDevice;
import com.branoro.doorlock.clj.fastble.exception.BleException;
import com.branoro.doorlock.clj.fastble.scan.BleScanRuleConfig;
import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.clj.fastble.utils.HexUtil;
import com.branoro.doorlock.msmart.business.DoorLockTransportManager;
import com.branoro.doorlock.msmart.business.callback.AddKeyInfoCallback;
import com.branoro.doorlock.msmart.business.callback.ConfigZigbeeNetCallback;
import com.branoro.doorlock.msmart.business.callback.DeleteKeyInfoCallback;
import com.branoro.doorlock.msmart.business.callback.DoorLockCommonCallback;
import com.branoro.doorlock.msmart.business.callback.QueryKeyInfoCallback;
import com.branoro.doorlock.msmart.business.callback.QueryMCUInfoCallback;
import com.branoro.doorlock.msmart.business.callback.QueryReadyForOTACallback;
import com.branoro.doorlock.msmart.business.callback.QuerySysInfoCallback;
import com.branoro.doorlock.msmart.business.callback.QueryUnlockRecordCallback;
import com.branoro.doorlock.msmart.business.transport.TransportService;
import com.branoro.doorlock.msmart.common.Constants;
import com.branoro.doorlock.msmart.firmware.BleFirmwareOtaUpgrader;
import com.branoro.doorlock.msmart.firmware.McuFirmwareOtaUpgrader;
import com.branoro.doorlock.msmart.openapi.bean.BleDeviceType;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockAlarmStatusInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockFirmwareInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockStatusInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockSystemInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockUnlockRecord;
import com.branoro.doorlock.msmart.openapi.bean.McuFactoryInfo;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockAddKeyCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockConfigZigbeeNetCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockDeleteKeyCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGattCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGetFirmwareCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGetOtaReadyStateCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGetSystemInfoCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockLocalSettingCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockQueryElectronLockNetCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockQueryKeyListCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockRssiCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockScanCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockSetElectronLockNetCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockSetHomeIdCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockUpgradeBleFirmwareCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockUpgradeMcuFirmwareCallback;
import com.branoro.doorlock.msmart.openapi.listener.DataReceiveListener;
import com.branoro.doorlock.msmart.openapi.listener.DataReportListener;
import com.branoro.doorlock.msmart.util.DoorLockTimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * API level 18 is the platform level where BluetoothGatt and BLE scanning first appear, which
 * every method here relies on.
 */
@TargetApi(18)
public class DoorLockManager {

    public static final int MODE_TWO = 0x02;
    public static final int MODE_ONE = 0x01;

    /**
     * Five matches the attempt limit written directly into the retry loop of sendData.
     */
    public final int maxRetryCount = 5;

    /**
     * Null until init runs; init returns early once it is set, and disconnectAllDevice checks it
     * so that it does nothing before init.
     */
    public BleManager bleManager;
    /**
     * Keyed by MAC string. NotifyCallback adds a device once notifications are enabled, and the
     * disconnect callbacks remove it, so sendData only writes to devices that reached that stage.
     * The map is created in init and cleared in onDestroy.
     */
    public HashMap<String,DoorLockDevice> doorLockDeviceMap;//存放已连接的门锁设备

    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread. It also
     * carries the 30-second connect and add-key timeouts, which are cancelled with
     * removeCallbacksAndMessages(null); that call drops every task pending on this handler at that
     * moment, not just the timeout.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read by NotifyCallback through getDataReceiveListener on every notification; while it is
     * null, incoming bytes are only logged.
     */
    public DataReceiveListener dataReceiveListener;//数据接收监听器，用户可通过该监听器接收到门锁蓝牙数据，以进行自定义解析

    /**
     * 置为true时表示正在忙蓝牙通信，同一时刻只能完成一个蓝牙通信任务，多个同时请求直接返回忽略
     */
    public boolean connecting;

    /**
     * 将目标设备转换为DoorLockDevice
     */
    private DoorLockDevice toDoorLockDevice(BleDevice device){
        // Builds a fresh DoorLockDevice on every call from the four scan fields of the BleDevice,
        // so converting the same BleDevice twice gives two distinct objects; a null input gives
        // null.
        if(device==null)
            return null;
        DoorLockDevice doorLockDevice = new DoorLockDevice();
        doorLockDevice.bluetoothDevice = device.getDevice();
        doorLockDevice.rssi = device.getRssi();
        doorLockDevice.timestampNanos = device.getTimestampNanos();
        doorLockDevice.scanRecord = device.getScanRecord();
        BleLog.i("bleDeviceType : " + doorLockDevice.getBleDeviceType());
        return doorLockDevice;
    }

    private BleDevice toBleDevice(DoorLockDevice doorLockDevice){
        if(doorLockDevice==null)
            return null;
        BleDevice bleDevice = new BleDevice(doorLockDevice.bluetoothDevice,
                doorLockDevice.rssi,
                 doorLockDevice.scanRecord,
                doorLockDevice.timestampNanos);
        return bleDevice;
    }

    /**
     * Creates an uninitialised manager; bleManager and doorLockDeviceMap stay null until init
     * runs.
     */
    public DoorLockManager() {

    }

    /**
     * 初始化，进行蓝牙扫描配置，最大并发连接数配置，每个蓝牙操作超时时间配置，开启/关闭Log配置
     * @param context 应用上下文
     * @param enableLog 是否开启Log
     */
    public void init(Context context,boolean enableLog){
        // Guards repeated init calls: once bleManager is set, later calls change nothing, even if
        // they pass a different context or log flag.
        if(bleManager!=null)
            return;
        BleLog.i("DoorLockManager init called , enableLog : " + enableLog);
        // BleManager is a shared singleton. The concurrent-connection cap of 7 and the
        // per-operation timeout of 5000 ms set here can be changed later through
        // setMaxConnectCount and setOperateTimeout.
        bleManager = BleManager.getInstance();
        bleManager.init(context);
        bleManager.enableLog(enableLog)
                .setMaxConnectCount(7)//并发最多连接7把智能门锁
                .setOperateTimeout(5000);//设置蓝牙操作超时时间

        DoorLockTransportManager.getInstance().initialize(context);
        BleFirmwareOtaUpgrader.getInstance().init(context);
        BekenBleOtaUpgrader.getInstance().init(context);

        // getDoorLockDevice, sendData, onDestroy and the disconnect callbacks read this map, so
        // they need init to have run. The default scan rule installed next filters on a single
        // fixed advertised name, with a 5000 ms timeout and no auto-connect.
        doorLockDeviceMap = new HashMap<>();

        //默认扫描配置
        setScanRule(null, new String[]{"midea_lock"}, null,
                5000L, false);
    }

    /**
     * 单例获取DoorLockManager
     */
    public static DoorLockManager getInstance(){
        // Delegates to the nested holder, so the instance is created the first time InstanceHolder
        // is loaded.
        return InstanceHolder.getInstance();
    }

    /**
     * 单例持有
     */
    public static class InstanceHolder {
        /**
         * A static final field is set during class initialisation, which the JVM runs once and
         * under its own lock, so the singleton is created lazily without explicit locking.
         */
        public static final DoorLockManager instance = new DoorLockManager();

        public static DoorLockManager getInstance() {
            return instance;
        }
    }

    /**
     * 重置全局默认的扫描规则配置
     * @param serviceUuidArray 扫描目标设备服务列表
     * @param deviceName       扫描目标设备名
     * @param deviceMac        扫描目标设备Mac地址
     * @param scanTimeout      扫描指定设备超时时间
     * @param autoConnect      是否扫描到设备后就立即进行连接请求
     */
    public void setScanRule(String[] serviceUuidArray, String[] deviceName,
                            String deviceMac,long scanTimeout, boolean autoConnect){
        // Stays null when no service UUIDs are given, which builds the rule without a service
        // list.
        UUID[] serviceUuids = null;
        if(serviceUuidArray!=null&&serviceUuidArray.length>0){
            serviceUuids = new UUID[serviceUuidArray.length];
            for (int i=0;i<serviceUuidArray.length;i++) {
                String str = serviceUuidArray[i];
                // A string is parsed only if splitting on '-' yields exactly five groups, which is
                // the canonical UUID layout; otherwise its slot stays null instead of throwing.
                // For example, a full 36-character UUID is parsed, while a short form such as
                // "FFF0" gives one group and becomes null. UUID.fromString can still throw
                // IllegalArgumentException when there are five groups but the text is not hex.
                String[] uuidStr = str.split("-");
                UUID tempUuid;
                if (uuidStr.length!=5){
                    tempUuid=null;
                }else {
                    tempUuid = UUID.fromString(serviceUuidArray[i]);
                }
                serviceUuids[i] = tempUuid;
            }
        }
        // Zero or negative timeouts fall back to 10000 ms. For example, init's 5000 is kept and 0
        // becomes 10000.
        if(scanTimeout<=0){
            scanTimeout = 10000L;
        }
        // The rule built here replaces the one BleManager holds, including init's default, until
        // the next initScanRule call.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(serviceUuids)      // 只扫描指定的服务的设备，可选
                .setDeviceName(true, deviceName)   // 只扫描指定广播名的设备，可选
                .setDeviceMac(deviceMac)                  // 只扫描指定mac的设备，可选
                .setAutoConnect(autoConnect)      // 连接时的autoConnect参数，可选
                .setScanTimeOut(scanTimeout)              // 扫描超时时间
                .build();
        bleManager.initScanRule(scanRuleConfig);
    }

    /**
     * 设置扫描指定Mac地址的智能门锁
     * @param deviceMac 扫描目标设备Mac地址
     * @param scanTimeout 扫描超时时间
     * @param autoConnect 是否扫描到设备后就立即进行连接请求
     */
    public void setScanRule(String deviceMac, long scanTimeout, boolean autoConnect) {
        // Passes null for both the UUID list and the name list, so only the MAC and the timeout
        // are set in the new rule.
        setScanRule(null, null, deviceMac,scanTimeout,autoConnect);
    }
    /*******
     * 设置蓝牙操作超时时间,用于监听蓝牙通信是否超过预期时间
     * @param operateTimeOut
    *******/
    public void setOperateTimeout(int operateTimeOut){
        // Values of zero or below become 5000 ms, the same value init uses.
        if(operateTimeOut<=0)
            operateTimeOut = 5000;//默认使用超时时间5秒
        bleManager.setOperateTimeout(operateTimeOut);
    }

    /*******
     * 设置最大蓝牙并发连接数
     * @param maxConnectCount
     *******/
    public void setMaxConnectCount(int maxConnectCount){
        // Counts of zero or below are raised to 1, so at least one connection stays possible; init
        // uses 7.
        if(maxConnectCount<=0) {
            maxConnectCount = 1;
        }
        bleManager.setMaxConnectCount(maxConnectCount);
    }

    /**
     * 该类型接口为连接型接口，即这类接口主要用于连接某一指定门锁设备
     * 连接包含扫描指定门锁设备和连接指定设备的多种用途
     * @param serialNo 门锁设备外设的Mac地址
     * @param homeId 对应目标设备的HomeId，为空时移除该设备的HomeId
     * @param scanTimeout 扫描的超时时间，以指定扫描目标设备
     * @param callback 回调callback
     */
    public void scanAndConnect(final String serialNo, final String homeId, long scanTimeout, final DoorLockGattCallback callback) {
        // Without a callback nothing happens and no error is reported, because there is nowhere to
        // send it.
        if(callback==null)
            return;

        // An empty MAC fails at once with 1003, before the busy flag is read or set.
        if(TextUtils.isEmpty(serialNo)){
            callback.onConnectFail(new DoorLockException(1003));
            return;
        }

        // A second request while a connect job is running is dropped, and the caller gets no
        // callback at all.
        if(connecting){
            BleLog.w("Ble is connecting... and return util connect job finished....");
            return;
        }

        // The flag is set before any asynchronous work, so a request that arrives during the scan
        // is rejected. Every failure and disconnect path below resets it, and on success it stays
        // set until the key agreement ends.
        connecting = true;
        //保存原始的扫描配置
        final BleScanRuleConfig originalRuleConfig = bleManager.getScanRuleConfig();
        // The rule captured above is restored in onScanFinished, so later plain scans go back to
        // the global configuration and do not keep this MAC-only rule.
        BleLog.i("scanAndConnect and now originalBleScanRuleConfig : " + originalRuleConfig);
        // Non-positive scan timeouts default to 10000 ms, as in setScanRule.
        if(scanTimeout<=0){
            scanTimeout = 10000L;
        }
        //设置扫描指定Mac地址的Ble设备
        BleScanRuleConfig targetDeviceScanRule = new BleScanRuleConfig.Builder()
                .setDeviceMac(serialNo)
                .setAutoConnect(true)//设置扫描到设备即执行连接操作
                .setScanTimeOut(scanTimeout)
                .build();
        // With autoConnect true and only this MAC as the filter, the library's scanAndConnect goes
        // straight on to connect when the lock is seen.
        bleManager.initScanRule(targetDeviceScanRule);
        bleManager.scanAndConnect(new BleScanAndConnectCallback() {
            @Override
            public void onScanFinished(BleDevice scanResult) {
                // The original rule is restored whether or not the device was found, because this
                // runs before the result is checked.
                BleLog.i("onScanFinished " + scanResult);
                //重置原始的扫描配置
                bleManager.initScanRule(originalRuleConfig);
                // Only the not-found case ends the job here, with 1005; a found device continues
                // through onStartConnect and onConnectSuccess.
                if(scanResult==null||scanResult.getDevice()==null){
                    connecting = false;
                    callback.onConnectFail(new DoorLockException(1005));
                }
            }

            @Override
            public void onStartConnect() {
                BleLog.i("onStartConnect ");
                // An empty homeId removes any HomeId stored for this MAC in the transport layer;
                // otherwise the pair is added, so the transport layer holds this HomeId for the
                // device before the link is up.
                if(TextUtils.isEmpty(homeId)){
                    DoorLockTransportManager.getInstance().removeHomeId(serialNo);
                }else {
                    DoorLockTransportManager.getInstance().addHomeId(serialNo, homeId);
                }
            }

            @Override
            public void onConnectFail(BleException exception) {
                BleLog.i("onConnectFail " + exception);
                // The library failure is wrapped in DoorLockException for the app, and the busy
                // flag is cleared first so the app can retry from inside the callback.
                connecting = false;
                callback.onConnectFail(new DoorLockException(exception));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                BleLog.i("onConnectSuccess " + bleDevice + " , gatt : " + gatt + " , status : " + status);
                // A null device fails with 1001. Otherwise the busy flag stays set, because the
                // notify setup and key agreement that follow are still part of this job.
                if(bleDevice==null){
                    connecting = false;
                    callback.onConnectFail(new DoorLockException(1001));
                    return;
                }
                BleLog.i("doorLock device and service of bluetooth is connected successfully");
                BleLog.i("and now doNotifyAndAuthAfterBleConnected.....");
                DoorLockManager.this.doNotifyAndAuth(bleDevice, gatt,status, callback);
            }

            @Override
            public void onScanStarted(boolean success) {
                BleLog.i("onScanStarted " + success);
            }


            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                BleLog.i("onDisConnected " + isActiveDisConnected + " , device : " + device + " , gatt : " + gatt + " , status : " + status);
                // Removes the library's stored GATT callback for this device and clears the busy
                // flag before the app is told; the device passed to the app is a new conversion.
                bleManager.removeConnectGattCallback(device);
                connecting = false;
                callback.onDisConnected(isActiveDisConnected,toDoorLockDevice(device),gatt,status);
            }


        });
    }

    /**
     * 释放掉蓝牙资源，在退出Activity时调用或者手动释放蓝牙资源
     */
    public void onDestroy(){
        BleLog.i("DoorLockManager onDestroy....");

        // Reset first so that a connect can start again after teardown.
        connecting = false;

        // Both OTA upgraders are stopped before disconnectAllDevice drops the links.
        McuFirmwareOtaUpgrader.getInstance().onDestroy();
        BleFirmwareOtaUpgrader.getInstance().onDestroy();

        disconnectAllDevice();
        // disconnectAllDevice already calls TransportService.onDestroy, so that teardown runs
        // twice on this path.
        TransportService.getInstance().onDestroy();

        bleManager.destroy();
        // After the library is destroyed, the map is cleared so getDoorLockDevice returns null for
        // every MAC. Then every pending main-thread task, including any connect or add-key
        // timeout, is removed.
        doorLockDeviceMap.clear();

        //移除所有已发布消息
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 根据门锁Mac地址取到对应已连接的智能门锁设备
     * @param mac
     */
    public DoorLockDevice getDoorLockDevice(String mac){
        // Finds only devices that NotifyCallback has registered; an unknown MAC, or a lock that
        // was scanned but never reached notify setup, gives null.
        return doorLockDeviceMap.get(mac);
    }

    /**
     * 断开门锁连接
     * @param device 需要断开的门锁设备
     */
    public void disconnect(DoorLockDevice device) {
        // A null device converts to null, and the call then does nothing.
        BleDevice bleDevice = toBleDevice(device);
        if(bleDevice!=null){
            // After the library disconnect, the BleBluetooth entry is also removed from the
            // multiple-connection controller, and then the disconnect hook runs with this MAC.
            bleManager.disconnect(bleDevice);
            bleManager.getMultipleBluetoothController().removeBleBluetooth(bleManager.getBleBluetooth(bleDevice));
            onDeviceDisconnected(device.getMac());
        }
    }

    /**
     * 根据Mac地址断开已连接的门锁
     * @param mac 需要断开的门锁Mac地址
     */
    public void disconnect(String mac) {
        // Searches the library's list of connected devices rather than doorLockDeviceMap, so it
        // also reaches links that never finished notify setup. The first device with a matching
        // MAC is disconnected and the search stops.
        if(TextUtils.isEmpty(mac))
            return;
        // getAllConnectedDevice returns null rather than an empty list when nothing is connected,
        // so both cases are checked.
        List<DoorLockDevice> deviceList = getAllConnectedDevice();
        if(deviceList!=null&&!deviceList.isEmpty()){
            for(DoorLockDevice device : deviceList){
                if(TextUtils.equals(device.getMac(), mac)){
                    disconnect(device);
                    return;
                }
            }
        }
    }

    /**
     * Hook called by both disconnect paths in this class and, through onDeviceDisconnectedStatic,
     * by ScanConnectGattCallback; the mac it receives can be null there.
     */
    private void onDeviceDisconnected(String mac){
    }

    /**
     * 取消扫描
     */
    public void cancelScan(){
        // ScanAndConnectCallback also calls this when it sees its target MAC, to end that scan
        // early.
        bleManager.cancelScan();
    }

    /********
     * 注册数据接收回调接口，该回调的结果来自蓝牙主动上报event,可能是事件回报、设备信息上报
     * @param d 数据接收回调接口
     *********/
    public void registDataReportListener(DataReportListener d){
        // The transport layer keeps the listener list; addKey registers a temporary listener
        // through this method and removes it again.
        DoorLockTransportManager.getInstance().registDataReportListener(d);
    }

    /********
     * 反注册事件回调接口
     *********/
    public void unRegistDataReportListener(DataReportListener d){
        DoorLockTransportManager.getInstance().unRegistDataReportListener(d);
    }


    /*********蓝牙数据通信，监听数据通信结果*************/
    public void setDataReceiveListener(DataReceiveListener dataReceiveListener) {
        // Replaces any earlier listener. NotifyCallback reads the current value on each
        // notification, so the change applies from the next packet.
        this.dataReceiveListener = dataReceiveListener;
    }

    /***********查询指定门锁的电子锁配网状态******************/
    public void queryElectronLockInfo(DoorLockDevice device,final  DoorLockQueryElectronLockNetCallback callback){
        // Same pattern as the other command wrappers: a null callback makes the call a silent
        // no-op; a missing device or MAC fails with 1003 synchronously on the caller's thread; and
        // the transport result is reposted to mainHandler.
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        DoorLockTransportManager.getInstance().queryElectronLockInfo(device.getMac(), new DoorLockQueryElectronLockNetCallback() {
            @Override
            public void onSuccess(final int result) {
                // Transport results arrive on whatever thread the transport layer uses, so posting
                // them here keeps the app callback on the main thread. The parameters are final so
                // the Runnable can capture them.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /*************设置电子门锁配网状态**************/
    public void setElectronLock(DoorLockDevice device, boolean net,final  DoorLockSetElectronLockNetCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // The boolean is sent as one byte: true becomes 1 and false becomes 0.
        DoorLockTransportManager.getInstance().setElectronLock(device.getMac(), (byte) (net?1:0), new DoorLockSetElectronLockNetCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });

            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /*************绑定家庭环境**************/
    public void setHomeId(String serialNo, String homeId, final  DoorLockSetHomeIdCallback callback){
        if(callback==null)
            return;
        // Both values are required here, and an empty homeId is rejected with 1003, whereas
        // scanAndConnect treats an empty homeId as a request to remove the binding.
        if(TextUtils.isEmpty(serialNo)||TextUtils.isEmpty(homeId)){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // Unlike the other wrappers, results are passed straight through on the transport layer's
        // thread, without posting to mainHandler.
        DoorLockTransportManager.getInstance().setHomeId(serialNo, homeId, new DoorLockSetHomeIdCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(DoorLockException e) {
                callback.onError(e);
            }
        });
    }

    /*************查询指定门锁MCU硬件信息**************/
    public void getMcuFirmwareInfo(DoorLockDevice device, final  DoorLockGetFirmwareCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // The byte chooses what queryMCUInfo asks for. In this class 0 is used for MCU firmware, 5
        // for the model ID, 2 for BLE firmware, 1 for the ZigBee version and 3 for the ZigBee MAC,
        // and every answer comes back as DoorLockFirmwareInfo.
        DoorLockTransportManager.getInstance().queryMCUInfo(device.getMac(), (byte) 0, new QueryMCUInfoCallback() {
            @Override
            public void onSuccess(final DoorLockFirmwareInfo doorLockFirmwareInfo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(doorLockFirmwareInfo);
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }
    /*************获取mcu的SDK modelID**************/
    public void getMcuModelId(DoorLockDevice device, final  DoorLockGetFirmwareCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // Selector 5; apart from that the method is identical to getMcuFirmwareInfo.
        DoorLockTransportManager.getInstance().queryMCUInfo(device.getMac(), (byte) 5, new QueryMCUInfoCallback() {
            @Override
            public void onSuccess(final DoorLockFirmwareInfo doorLockFirmwareInfo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(doorLockFirmwareInfo);
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }
    /*************查询指定门锁BLE硬件信息**************/
    public void getBleFirmwareInfo(DoorLockDevice device, final  DoorLockGetFirmwareCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // Selector 2, used for the BLE module's firmware; the result type is the same as for the
        // MCU query.
        DoorLockTransportManager.getInstance().queryMCUInfo(device.getMac(), (byte) 2, new QueryMCUInfoCallback() {
            @Override
            public void onSuccess(final DoorLockFirmwareInfo doorLockFirmwareInfo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(doorLockFirmwareInfo);
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }
    /*************查询指定门锁ZigBee硬件信息**************/
    public void getZigBeeVersion(DoorLockDevice device, final  DoorLockGetFirmwareCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // Selector 1, used for the ZigBee version.
        DoorLockTransportManager.getInstance().queryMCUInfo(device.getMac(), (byte) 1, new QueryMCUInfoCallback() {
            @Override
            public void onSuccess(final DoorLockFirmwareInfo doorLockFirmwareInfo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(doorLockFirmwareInfo);
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }
    /*************查询指定门锁ZigBeeMac信息**************/
    public void getZigBeeMac(DoorLockDevice device, final  DoorLockGetFirmwareCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // Selector 3, used for the ZigBee MAC; the MAC is returned inside DoorLockFirmwareInfo.
        DoorLockTransportManager.getInstance().queryMCUInfo(device.getMac(), (byte) 3, new QueryMCUInfoCallback() {
            @Override
            public void onSuccess(final DoorLockFirmwareInfo doorLockFirmwareInfo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(doorLockFirmwareInfo);
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /**********************智能门锁系统更新前的准备情况查询**************************/
    public void getOtaReadyState(DoorLockDevice device, int type, final  DoorLockGetOtaReadyStateCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // type is passed on without checks, and the single byte that comes back is handed to the
        // app unchanged.
        DoorLockTransportManager.getInstance().queryReadyForOTAInfo(device.getMac(), type, new QueryReadyForOTACallback() {
            @Override
            public void onSuccess(final byte b) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(b);
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /**********************查询指定智能门锁的系统信息配置**************************/
    public void getSystemInfo(DoorLockDevice device, final  DoorLockGetSystemInfoCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // The system info object from the transport layer is handed over unchanged on the main
        // thread.
        DoorLockTransportManager.getInstance().querySysInfo(device.getMac(), new QuerySysInfoCallback() {
            @Override
            public void onSuccess(final DoorLockSystemInfo doorLockSystemInfo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(doorLockSystemInfo);
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /**********************执行指定智能门锁ZigBee设备尝试入网命令**************************/
    public void startConfigZigbeeNet(DoorLockDevice device, final  DoorLockConfigZigbeeNetCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // Success carries no data; the app only learns that the transport layer reported success.
        DoorLockTransportManager.getInstance().startConfigZigbeeNet(device.getMac(), new ConfigZigbeeNetCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }
    /**********************配置指定智能门锁的音量设置**************************/
    public void configVolumeSetting(final DoorLockDevice device, byte volume, final DoorLockLocalSettingCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // volume is forwarded unchanged as a byte, with no range check in this layer.
        DoorLockTransportManager.getInstance().configVolumeSetting(device.getMac(), volume, new DoorLockLocalSettingCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }
    /**********************应用指定智能门锁的本地设置(暂无实现)**************************/
    public void applyLocalSetting(DoorLockDevice device, DoorLockLocalSettingCallback callback){
    }

    /*********************查询指定智能门锁是否已连接**************************/
    public boolean isConnected(DoorLockDevice device){
        // A null device counts as not connected. Otherwise the answer comes from the library's
        // link state, so it does not show whether notify setup and the key agreement finished.
        if(device==null)
            return false;
        return bleManager.isConnected(toBleDevice(device));
    }

    /**********************读取指定智能门锁的Rssi值**************************/
    public void readRssi(DoorLockDevice device, final DoorLockRssiCallback callback){
        // A null device or callback makes the call return without reading anything.
        if(device==null||callback==null){
            return;
        }
        // Uses the BleManager singleton directly, which is the same object init stored in
        // bleManager.
        BleManager.getInstance().readRssi(toBleDevice(device), new BleRssiCallback() {
            @Override
            public void onRssiFailure(BleException exception) {
            }

            @Override
            public void onRssiSuccess(int rssi) {
            }
        });
    }



    /**********************查询指定门锁所有的钥匙信息值**************************/
    public void queryKeyInfoFast(DoorLockDevice device, final DoorLockQueryKeyListCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // The key list from the transport layer is handed to the app unchanged, on the main
        // thread.
        DoorLockTransportManager.getInstance().queryKeyInfoFast(device.getMac(), new QueryKeyInfoCallback() {
            @Override
            public void onSuccess(final List<DoorLockKeyInfo> list) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(list);
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /**********************执行一次远程开门(密码开锁或者蓝牙开锁)**************************/
    public void doUnLock(DoorLockDevice device, final DoorLockCommonCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // The unlock command goes through the transport layer for this MAC, and its result is
        // reposted to the main thread like the other wrappers.
        DoorLockTransportManager.getInstance().doUnLock(device.getMac(), new DoorLockCommonCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /**********************清空指定门锁的开锁记录列表**************************/
    public void clearUnlockRecord(DoorLockDevice device, final DoorLockCommonCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // Clearing the records returns no data, only success or an error, both delivered on the
        // main thread.
        DoorLockTransportManager.getInstance().clearUnlockRecord(device.getMac(), new DoorLockCommonCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /**********************查询指定门锁的开锁记录列表**************************/
    public void queryUnlockRecordList(DoorLockDevice device, final QueryUnlockRecordCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // The app's callback type is the transport-layer callback type itself, and this method
        // wraps it so the list arrives on the main thread.
        DoorLockTransportManager.getInstance().queryUnlockRecord(device.getMac(), new QueryUnlockRecordCallback() {
            @Override
            public void onSuccess(final List<DoorLockUnlockRecord> list) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(list);
                    }
                });
            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /**
     * 断开所有已连接的门锁蓝牙连接
     */
    public void disconnectAllDevice() {
        // Copies the field into a local and returns if init has not run, so calling this before
        // init does nothing.
        BleManager bleManager = this.bleManager;
        if(bleManager==null)
            return;
        bleManager.disconnectAllDevice();
        // TransportService is shut down together with the links.
        TransportService.getInstance().onDestroy();
    }

    /**
     * 获取所有已连接上的门锁设备
     */
    public List<DoorLockDevice> getAllConnectedDevice(){
        // Returns null, not an empty list, when nothing is connected, so callers such as
        // disconnect(String) must check for null.
        List<BleDevice> bleDeviceList = bleManager.getAllConnectedDevice();
        if(bleDeviceList!=null&&!bleDeviceList.isEmpty()){
            // Each entry is a new DoorLockDevice, not the instance stored in doorLockDeviceMap.
            List<DoorLockDevice> deviceList = new ArrayList<>();
            for(BleDevice doorLockDevice : bleDeviceList){
                deviceList.add(toDoorLockDevice(doorLockDevice));
            }
            return deviceList;
        }
        return null;
    }

    /**
     * 扫描门锁
     *
     * @param scanCallback 扫描回调
     */
    public void scan(final DoorLockScanCallback scanCallback) {
        // Uses whatever global scan rule is current, either init's default or the last setScanRule
        // call.
        if(scanCallback==null)
            return;
        bleManager.scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                scanCallback.onScanStarted(success);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice result) {
                // Each hit is converted as it arrives, so the app gets a new DoorLockDevice object
                // on every callback.
                scanCallback.onScanning(convertDevice(DoorLockManager.this,result));
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // An empty list, never null, is reported when the scan found nothing.
                List<DoorLockDevice> bleDeviceList = new ArrayList<>();
                if(scanResultList!=null&&!scanResultList.isEmpty()){
                    for(BleDevice bleDevice : scanResultList){
                        bleDeviceList.add(convertDevice(DoorLockManager.this,bleDevice));
                    }
                }
                scanCallback.onScanFinished(bleDeviceList);
            }
        });
    }

    /*********************
     * 开始指定设备的MCU固件升级
     * @param device  目标门锁设备
     * @param file 固件文件
     * @param homeId 对应目标设备的HomeId
     * @param serialNo 设备序列号
     * @param callback 返回升级结果
     ********************/
    public void upgradeMcuFirmware(DoorLockDevice device, File file, String homeId, String serialNo,
                                   final DoorLockUpgradeMcuFirmwareCallback callback) {
        if (callback == null) {
            return;
        }
        // A HomeId is required for MCU upgrades but serialNo is not checked; both are passed on to
        // McuFirmwareOtaUpgrader.
        if(device==null||TextUtils.isEmpty(homeId)){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // The file must exist at call time; a missing file gives the same 1003 as a bad device or
        // HomeId.
        if(file==null||!file.exists()){
            callback.onError(new DoorLockException(1003));
            return;
        }

        McuFirmwareOtaUpgrader.getInstance().start(device, file,homeId, serialNo,callback);
    }

    /*********************
     * 开始指定设备的蓝牙固件升级
     * @param device  目标门锁设备
     * @param file 固件文件
     * @param serialNo 设备序列号
     * @param callback 返回升级结果
     ********************/
    public void upgradeBleFirmware(DoorLockDevice device, File file, String serialNo,final DoorLockUpgradeBleFirmwareCallback callback) {
        if (callback == null) {
            return;
        }
        // No HomeId is needed here. The device's BleDeviceType chooses between BekenBleOtaUpgrader
        // and BleFirmwareOtaUpgrader, and both receive the same arguments.
        if(device==null||(file==null||!file.exists())){
            callback.onError(new DoorLockException(1003));
            return;
        }

        //根据门锁类型选择不同的升级器
        if(device.getBleDeviceType()== BleDeviceType.Beken){
            BleLog.w("博通蓝牙模块升级蓝牙固件");
            BekenBleOtaUpgrader.getInstance().start(device, file, serialNo, callback);
        }else {
            BleLog.w("高通蓝牙模块升级蓝牙固件");
            BleFirmwareOtaUpgrader.getInstance().start(device, file, serialNo, callback);
        }
    }

    /**
     * 检测门锁OTA固件更新状态
     */
    public boolean isUpgrading() {
        // True while McuFirmwareOtaUpgrader or BleFirmwareOtaUpgrader reports an upgrade in
        // progress.
        return McuFirmwareOtaUpgrader.getInstance().isMcuUpgrading()
                ||BleFirmwareOtaUpgrader.getInstance().isBleUpgrading();
    }

    /**
     * 发送数据，写入失败时每隔100毫秒重试，最多尝试5次
     * @param mac  发送数据到的主机
     * @param data 发送数据内容
     */
    public void sendData(String mac,byte[] data){
        // Writes raw bytes to the write characteristic of a device in doorLockDeviceMap. If the
        // MAC is unknown, or the BleBluetooth, service or characteristic is missing, the data is
        // dropped and only this log line shows it was attempted.
        BleLog.i("--->write byte:" + HexUtil.formatHexString(data));
        DoorLockDevice device = getDoorLockDevice(mac);
        if(device!=null) {
            BleDevice bleDevice = toBleDevice(device);
            BleBluetooth bleBluetooth = BleManager.getInstance().getBleBluetooth(bleDevice);
            if(bleBluetooth != null){
                BluetoothGatt  bluetoothGatt = bleBluetooth.getBluetoothGatt();
                BluetoothGattCharacteristic bluetoothGattCharacteristic;
                // The service is looked up on the GATT of the live connection held by BleManager.
                BluetoothGattService service = bluetoothGatt.getService(Constants.SAMPLE128_UUID_SERVICE);
                if (service != null) {
                    bluetoothGattCharacteristic = service.getCharacteristic(Constants.SAMPLE128_UUID_CHARACTERISTIC_WRITE);
                    if (bluetoothGattCharacteristic != null) {

                        bluetoothGattCharacteristic.setValue(data);
                        int count=1;
                        // Write without response: a true return from writeCharacteristic only
                        // means the platform started the write, not that the lock received it.
                        bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                        try {
                            boolean success;
                            // Trace: the first write runs with count 1. Each false return sleeps
                            // 100 ms and increments count, and the loop gives up once count passes
                            // 5. So at most five writes are tried, the caller's thread is blocked
                            // for up to about 500 ms of sleeping, and a failed send is only
                            // logged.
                            do {
                                success = bleBluetooth.getBluetoothGatt()
                                        .writeCharacteristic(bluetoothGattCharacteristic);
                                if (success) {
                                    BleLog.i("数据：" + HexUtil.formatHexString(data) + " 发送成功");
                                } else {
                                    Thread.sleep(100);
                                    if (++count > 5) {
                                        BleLog.i("数据：" + HexUtil.formatHexString(data) + " 发送失败");
                                        return;
                                    }
                                }
                            } while (!success);
                        } catch (Exception e) {
                            // An interrupted sleep or a runtime failure from the GATT call ends
                            // the attempt; the exception is logged and not rethrown.
                            BleLog.i("数据：" + HexUtil.formatHexString(data)+ " 发送失败:"+e.getMessage());
                        }
                    }
                }
            }
        }

    }

    /**
     * 添加钥匙接口
     * @param device 目标门锁设备
     * @param keyInfo 要添加的钥匙信息
     * @param callback 添加结果回调
     */
    public void addKey(final DoorLockDevice device, final DoorLockKeyInfo keyInfo, final DoorLockAddKeyCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())||keyInfo==null){
            callback.onError(new DoorLockException(1003));
            return;
        }

        // The 30-second timeout reports 1002 unless a final add report or a transport error
        // cancels it first. Cancelling it removes every task pending on mainHandler, and the
        // timeout does not unregister the listener.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onError(new DoorLockException(1002));
            }
        },30000L);

        // The result of adding a key arrives as an unsolicited report, not as the command's reply,
        // so a listener is registered for this call only.
        final DataReportListener listener = new DataReportListener() {
            @Override
            public void onMcuFactoryInfoReport(DoorLockDevice device, McuFactoryInfo mcuFactoryInfo) {
                BleLog.i("onMcuFactoryInfoReport==" + device + " , " + mcuFactoryInfo);

            }

            @Override
            public void onAddKeyInfoReport(DoorLockDevice device, DoorLockKeyInfo keyInfo, int addResult) {
                BleLog.i("onAddKeyInfoReport==" + addResult);
                // The listener unregisters itself on the first add report, so only that report is
                // handled for this call.
                unRegistDataReportListener(this);
                // 0 means success. Report 5 maps to error 1021, 6 maps to 1002, and any other
                // non-zero value maps to 1022; for example, addResult 3 gives 1022.
                if(addResult==0){
                    // The timeout is cancelled before the result is posted, so the app cannot
                    // receive both.
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }else {
                    int errorCode = 1022;
                    if(addResult==5){
                        errorCode=1021;
                    }else if(addResult==6){
                        errorCode=1002;
                    }
                    final DoorLockException exception = new DoorLockException(errorCode);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(exception);
                        }
                    });
                }
            }

            @Override
            public void onDeleteKeyInfoReport(DoorLockDevice device, DoorLockKeyInfo keyInfo, int deleteResult) {
                BleLog.i("onDeleteKeyInfoReport==" + deleteResult + " , " + keyInfo + " , deleteResult : " + deleteResult);

            }

            @Override
            public void onCleanKeyInfoReport(DoorLockDevice device, DoorLockKeyInfo keyInfo) {
                BleLog.i("onCleanKeyInfoReport==" + device + " , " + keyInfo);

            }

            @Override
            public void onDoorLockStatusInfoReport(DoorLockDevice device, DoorLockStatusInfo doorLockStatusInfo) {
                BleLog.i("onDoorLockStatusInfoReport==" + device + " , " + doorLockStatusInfo);

            }

            @Override
            public void onDoorLockVolumeReport(DoorLockDevice device, int volume) {
                BleLog.i("onDoorLockVolumeReport==" + device + " , " + volume);

            }

            @Override
            public void onDoorLockLanguageReport(DoorLockDevice device, int language) {
                BleLog.i("onDoorLockLanguageReport==" + device + " , " + language);

            }

            @Override
            public void onAlarmStatusInfoReport(DoorLockDevice device, DoorLockAlarmStatusInfo doorLockAlarmStatusInfo) {
                BleLog.i("onAlarmStatusInfoReport==" + device + " , " + doorLockAlarmStatusInfo);

            }

            @Override
            public void onDoorLockFingerInputReport(DoorLockDevice device, final int progress) {
                // Progress reports are forwarded on the main thread and leave the listener
                // registered, so the operation stays open until the add report arrives.
                BleLog.i("onDoorLockFingerInputReport==" + device + " , " + progress);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFingerInputProgress(progress);
                    }
                });
            }
        };
        // The listener is registered before the command is sent, so a report that arrives quickly
        // is not missed.
        registDataReportListener(listener);

        // As the log says, onSuccess only means the lock accepted the command; the outcome comes
        // from onAddKeyInfoReport.
        DoorLockTransportManager.getInstance().addKeyInfo(device.getMac(), keyInfo, new AddKeyInfoCallback() {
            @Override
            public void onSuccess() {
                BleLog.i("door lock device response addKey command success. " +
                        "and waiting the onAddKeyInfoReport to know add result.......");

            }

            @Override
            public void onError(final DoorLockException e) {
                // On a transport error the listener is removed at once, and the posted task
                // cancels the timeout before reporting, so no 1002 follows this error.
                unRegistDataReportListener(listener);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainHandler.removeCallbacksAndMessages(null);
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /**
     * 删除智能门锁中的钥匙信息
     * @param device 目标门锁设备
     * @param keyInfo 要删除的钥匙信息
     * @param callback 删除结果回调
     */
    public void deleteKey(DoorLockDevice device, final DoorLockKeyInfo keyInfo, final DoorLockDeleteKeyCallback callback){
        if(callback==null)
            return;
        if(device==null||TextUtils.isEmpty(device.getMac())||keyInfo==null){
            callback.onError(new DoorLockException(1003));
            return;
        }
        // Unlike addKey, the result comes straight back in the command's callback, and the deleted
        // key's info is passed on to the app.
        DoorLockTransportManager.getInstance().deleteKeyInfo(device.getMac(), keyInfo, new DeleteKeyInfoCallback() {
            @Override
            public void onDeleteKeyInfoSuccess(final DoorLockKeyInfo doorLockKeyInfo) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(doorLockKeyInfo);
                    }
                });

            }

            @Override
            public void onError(final DoorLockException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        });
    }

    /**
     * Compares the current thread's looper with the main looper, which is true only on the UI
     * thread.
     */
    private boolean isMainThread(){
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static DoorLockDevice convertDevice(final DoorLockManager doorLockManager,BleDevice bleDevice) {
        return doorLockManager.toDoorLockDevice(bleDevice);
    }

    /**
     * Second stage of every connect path. It checks the GATT, finds the lock service and its
     * receive characteristic, and asks BleManager to enable notifications, with a NotifyCallback
     * that carries the job forward. Each failure clears the busy flag and reports to the app, and
     * once a GATT exists a failure also disconnects the device. On the success path connecting
     * stays true until the key agreement ends.
     */
    private void doNotifyAndAuth(final BleDevice bleDevice,
                                 final BluetoothGatt bluetoothGatt,
                                 final int status,
                                 final DoorLockGattCallback connectCallback) {
        BleLog.i("now do notification of doorlock first...  " + "start at : " + DoorLockTimeUtil.getNowTime());
        // Without a callback there is no one to report to, so only the busy flag is cleared.
        if (connectCallback == null) {
            connecting = false;
            return;
        }
        if (bleDevice == null) {
            BleLog.i("data illegal....... ");
            connecting = false;
            connectCallback.onConnectFail(new DoorLockException(1003));
            return;
        }
        // With a device but no GATT, 1003 is reported and the link is dropped.
        if (bluetoothGatt == null) {
            BleLog.i("data illegal, so disconnect ....... ");
            connecting = false;
            connectCallback.onConnectFail(new DoorLockException(1003));
            bleManager.disconnect(bleDevice);
            return;
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(Constants.SAMPLE128_UUID_SERVICE);
        // A missing lock service, like a missing receive characteristic below, gives 1004 and a
        // disconnect.
        if (bluetoothGattService == null) {
            BleLog.i("bluetoothGattService is null, so disconnect ....... ");
            connecting = false;
            connectCallback.onConnectFail(new DoorLockException(1004));
            bleManager.disconnect(bleDevice);
            return;
        }
        BluetoothGattCharacteristic characteristic
                = bluetoothGattService.getCharacteristic(Constants.SAMPLE128_UUID_CHARACTERISTIC_RECIVE);
        if (characteristic == null||characteristic.getService()==null||characteristic.getUuid()==null) {
            BleLog.i("characteristic is null or data illegal, so disconnect ....... ");
            connecting = false;
            connectCallback.onConnectFail(new DoorLockException(1004));
            bleManager.disconnect(bleDevice);
            return;
        }

        BleLog.i("BleManager.notify  " + bleDevice
                + " , uuid_service : " + characteristic.getService().getUuid().toString()
                + " , uuid_notify : " + characteristic.getUuid().toString());
        // The service and characteristic UUIDs are passed as strings read from the characteristic
        // object itself, which is why both were null-checked above.
        bleManager.notify(bleDevice, characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(), new NotifyCallback(DoorLockManager.this,bleDevice,connectCallback,bluetoothGatt,status));
    }

    /**
     * Static accessors like this one let NotifyCallback, ScanAndConnectCallback and the task
     * classes in this package read and change the manager's state.
     */
    public static Handler getMainHandler(DoorLockManager doorLockManager) {
        return doorLockManager.mainHandler;
    }

    public static boolean setConnecting(DoorLockManager doorLockManager, boolean connect) {
        return doorLockManager.connecting = connect;
    }

    public static BleManager getBleManager(DoorLockManager doorLockManager) {
        return doorLockManager.bleManager;
    }

    /**
     * Raw HashMap type; callers put and remove DoorLockDevice values keyed by MAC string.
     */
    public static HashMap getDoorLockDeviceMap(DoorLockManager doorLockManager) {
        return doorLockManager.doorLockDeviceMap;
    }

    public static void onDeviceDisconnectedStatic(DoorLockManager doorLockManager, String mac) {
        doorLockManager.onDeviceDisconnected(mac);
    }
    /**
     * Lets ScanConnectGattCallback enter the same notify and key-agreement stage as the other
     * connect paths.
     */
    public static void notifyAndAuth(DoorLockManager doorLockManager, BleDevice bleDevice, BluetoothGatt gatt, int status, DoorLockGattCallback callback) {
        doorLockManager.doNotifyAndAuth(bleDevice,gatt,status,callback);
    }

    public static DataReceiveListener getDataReceiveListener(DoorLockManager doorLockManager) {
        return doorLockManager.dataReceiveListener;
    }

    /**
     * 连接指定门锁设备
     * @param device 连接的目标设备
     * @param homeId 对应目标设备的HomeId
     * @param connectCallback 连接回调
     */
    public void connect(final DoorLockDevice device, String homeId, final DoorLockGattCallback connectCallback) {
        if(connectCallback==null) {
            return;
        }
        if(device==null||device.bluetoothDevice==null||TextUtils.isEmpty(device.getMac())) {
            connectCallback.onConnectFail(new DoorLockException(1003));
            return;
        }
        // This overload needs a HomeId and fails with 1009 if it is empty. It binds the HomeId to
        // the MAC before connecting, whereas connectByAdmin removes the binding instead.
        if(TextUtils.isEmpty(homeId)){
            connectCallback.onConnectFail(new DoorLockException(1009));
            return;
        }

        DoorLockTransportManager.getInstance().addHomeId(device.getMac(), homeId);
        connect(device,connectCallback);
    }

    /**
     * 连接指定门锁设备，用于管理员密码操作连接该门锁
     * @param device 连接的目标设备
     * @param connectCallback 连接回调
     */
    public void connectByAdmin(DoorLockDevice device, DoorLockGattCallback connectCallback) {
        if(connectCallback==null) {
            return;
        }
        if(device==null||device.bluetoothDevice==null||TextUtils.isEmpty(device.getMac())) {
            connectCallback.onConnectFail(new DoorLockException(1003));
            return;
        }

        DoorLockTransportManager.getInstance().removeHomeId(device.getMac());//管理员密码登录这里仅仅将发送数据的homeId缓存列表中的指定关系才删除
        this.connect(device,connectCallback);
    }

    /**
     * 连接指定门锁设备，连接成功后执行Notify及秘钥协商
     * @param device 连接的目标设备
     * @param connectCallback 连接回调
     */
    public void connect(final DoorLockDevice device, final DoorLockGattCallback connectCallback) {
        // A null device, BluetoothDevice or callback returns without any report, unlike the
        // overloads above, which report 1003.
        if(device==null||device.bluetoothDevice==null||connectCallback==null) {
            return;
        }
        // While another job holds the busy flag, the request is dropped without a callback and no
        // timeout is posted.
        if(connecting){
            BleLog.w("Ble is connecting... and return util connect job finished....");
            return;
        }

        //连接超时任务
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If neither connect success nor connect failure arrives within 30 s, the flag is
                // cleared and 1002 is reported to the app.
                connecting = false;
                connectCallback.onConnectFail(new DoorLockException(1002));
            }
        }, 30000L);

        // The flag is set after the timeout is posted but before the library call, so any callback
        // fired during connect sees it set.
        connecting = true;
        BleDevice targetDevice = toBleDevice(device);
        bleManager.connect(targetDevice, new BleGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
            }

            @Override
            public void onConnectFail(BleException exception) {
                BleLog.i("onConnectFail " + exception);
                // Cancels the timeout, together with any other task pending on mainHandler, before
                // reporting the failure.
                mainHandler.removeCallbacksAndMessages(null);
                connecting = false;
                connectCallback.onConnectFail(new DoorLockException(exception));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                BleLog.i("onConnectSuccess " + bleDevice + " , gatt : " + gatt + " , status : " + status);
                // The timeout is cancelled as soon as the link is up, before the null check, so
                // neither branch is followed by a timeout report.
                mainHandler.removeCallbacksAndMessages(null);
                if(bleDevice==null){
                    connecting = false;
                    connectCallback.onConnectFail(new DoorLockException(1001));
                    return;
                }
                // The caller's DoorLockDevice is updated in place from the connected device, so
                // the object the app holds matches the link.
                device.bluetoothDevice = bleDevice.getDevice();
                device.rssi = bleDevice.getRssi();
                device.scanRecord = bleDevice.getScanRecord();
                device.timestampNanos = bleDevice.getTimestampNanos();
                BleLog.i("doorLock device and service of bluetooth is connected successfully at : " + DoorLockTimeUtil.getNowTime());
                BleLog.i("and now doNotifyAndAuthAfterBleConnected.....");
                doNotifyAndAuth(bleDevice, gatt, status, connectCallback);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                BleLog.i("onDisConnected  isActiveDisConnected : " + isActiveDisConnected + " , device : " + bleDevice + " , gatt : " + gatt + " , status : " + status);
                // On disconnect the device leaves doorLockDeviceMap, so sendData stops writing to
                // it, and its GATT callback is removed from the library.
                connecting = false;
                if (bleDevice != null) {
                    device.bluetoothDevice = bleDevice.getDevice();
                    device.rssi = bleDevice.getRssi();
                    device.scanRecord = bleDevice.getScanRecord();
                    device.timestampNanos = bleDevice.getTimestampNanos();
                    bleManager.removeConnectGattCallback(bleDevice);
                    doorLockDeviceMap.remove(bleDevice.getMac());
                }
                onDeviceDisconnected(bleDevice != null ? bleDevice.getMac() : null);
                // The app receives its own DoorLockDevice object rather than a new conversion; the
                // device's fields are only refreshed when the library supplied one.
                connectCallback.onDisConnected(isActiveDisConnected, device, gatt, status);
            }

            @Override
            public void onStartConnect() {
                BleLog.i("onStartConnect ");
                connectCallback.onStartConnect();
            }
        });
    }

    /**
     * 扫描并连接指定Mac地址的门锁设备，即扫描到指定门锁设备即连接
     * @param homeIdFlag 为"0"时移除该设备的HomeId，否则绑定homeId
     * @param serialNo 目标门锁设备Mac地址
     * @param homeId 对应目标设备的HomeId
     * @param connectCallback 目标设备连接返回结果回调
     */
    public void scanAndConnect(String homeIdFlag, final String serialNo, final String homeId, final DoorLockGattCallback connectCallback) {
        if(connectCallback==null) {
            return;
        }

        // Unlike the other scanAndConnect overload, this one checks that init ran, by requiring a
        // non-null bleManager, before doing anything else.
        if(TextUtils.isEmpty(serialNo)||bleManager ==null) {
            connectCallback.onConnectFail(new DoorLockException(1003));
            return;
        }

        if(connecting){
            BleLog.w("Ble is connecting... and return util connect job finished....");
            return;
        }

        // Scans with the current global rule. ScanAndConnectCallback picks out the MAC itself,
        // stops the scan on a match and then connects.
        connecting = true;
        bleManager.scan(new ScanAndConnectCallback(this,serialNo,connectCallback,homeIdFlag,homeId));
    }
}
