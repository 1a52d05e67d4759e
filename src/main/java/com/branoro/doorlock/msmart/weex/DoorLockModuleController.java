/*
 * Connects an H5 page to the door-lock BLE layer. Each public method takes a lock mac and a
 * JSCallback, checks the connection through DoorLockManager, runs one lock operation, and answers
 * with a status string or a JSON string. Unprompted updates, such as connection state, firmware
 * progress and fingerprint enrolment, go out through moduleInterface.fireGlobalEventCallback
 * instead. Firmware upgrade runs as a chain: firmwareUpgrade picks BLE, MCU or both, and the BLE
 * callbacks reach the private MCU step through the static bridge methods. Connecting and scanning
 * first pass a Bluetooth check and a location permission check.
 */
package com.branoro.doorlock.msmart.weex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.comm.DoorLockObserverManager;
import com.branoro.doorlock.msmart.firmware.McuFirmwareOtaUpgrader;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockFirmwareInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockSystemInfo;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockAddKeyCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockDeleteKeyCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGattCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGetFirmwareCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGetSystemInfoCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockLocalSettingCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockQueryElectronLockNetCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockQueryKeyListCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockScanCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockSetElectronLockNetCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockSetHomeIdCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockUpgradeMcuFirmwareCallback;
import com.branoro.doorlock.msmart.util.DoorLockTimeUtil;
import com.branoro.doorlock.msmart.util.VibratorUtil;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.IntentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorLockModuleController {

    /**
     * Caps reconnect attempts after error 1004 in connectDoorLockInternal. With 3, a lock that
     * keeps failing gets one first attempt plus three retries before the failure reaches the page.
     */
    public static final int MAX_CONNECT_RETRY = 3;
    /**
     * Request code passed to ActivityCompat.requestPermissions in checkPermissions.
     */
    public static final int PERMISSION_REQUEST_CODE = 2;

    /**
     * The single shared controller, created lazily by getInstance.
     */
    public static DoorLockModuleController instance;
    public final String logTag = "DoorLockModuleController";

    public DoorLockModuleInterface moduleInterface;
    /**
     * Counts retries for the current connect. connectDoorLock resets it to 0, and each retry in
     * onConnectFail adds one.
     */
    public int connectRetryCount = 0;

    /**
     * Values sent as the status of the reportDoorLockState event and by
     * getDoorLockConnectedStatus. They are the same strings as statusConnected, statusDisconnected
     * and statusConnecting below.
     */
    public static final String DOORLOCK_BLE_CONNECTED = "0";
    public static final String DOORLOCK_BLE_DISCONNECTED = "1";
    public static final String DOORLOCK_BLE_CONNECTING = "2";

    public final String statusConnected = "0";
    public final String statusDisconnected = "1";
    public final String statusConnecting = "2";
    /**
     * statusOk and statusFailed have the same string values as statusConnected and
     * statusDisconnected, so reportDoorLockState can compare a state against either pair.
     */
    public final String statusOk = "0";
    public final String statusFailed = "1";
    /**
     * Key types as the page sends them. addDoorLockPassword and deleteDoorLockPassword map them to
     * the key type bytes 0x01, 0x02 and 0x03.
     */
    public final String keyTypePassword = "1";
    public final String keyTypeFingerprint = "2";
    public final String keyTypeCard = "3";

    public DoorLockModuleController(@NonNull DoorLockModuleInterface moduleInterface) {
        this.moduleInterface = moduleInterface;
    }

    /**
     * Later calls return the first instance and ignore the interface passed in, so the first
     * caller's moduleInterface is used for every callback and event.
     */
    public static DoorLockModuleController getInstance(@NonNull DoorLockModuleInterface moduleInterface) {
        if (instance == null) {
            instance = new DoorLockModuleController(moduleInterface);
        }
        return instance;
    }

    // 供同包的升级回调类访问私有方法
    public static void upgradeMcuBridge(DoorLockModuleController controller, String mac, String homeId,
                                        String mcuVersion, String mcuUrl) {
        controller.upgradeMcuFirmware2(mac, homeId, mcuVersion, mcuUrl);
    }

    public static boolean isBluetoothEnabledBridge(DoorLockModuleController controller) {
        return controller.isBluetoothEnabled();
    }

    public static DoorLockDevice getDoorLockDeviceBridge(DoorLockModuleController controller, String mac) {
        return controller.getDoorLockDevice2(mac);
    }

    /**
     * Reads the BLE firmware version first and, only if that succeeds, the MCU version. It answers
     * once with both in {"params":{"status","mcuVersion","bleVersion"}}. When the lock is not
     * connected it answers with the bare string statusFailed instead of JSON.
     */
    public void getFirmwareVersion(final String mac, final JSCallback callback) {
        BleLog.d(logTag, "getFirmwareVersion");

        final boolean connected = isDeviceConnected(mac);
        if (!connected) {
            BleLog.w(logTag, "蓝牙未连接，无法处理业务.....");
            callback.invoke(statusFailed);
            return;
        }

        final DoorLockDevice doorLockDevice = getDoorLockDevice2(mac);

        DoorLockManager.getInstance().getBleFirmwareInfo(doorLockDevice, new DoorLockGetFirmwareCallback() {
            @Override
            public void onSuccess(final DoorLockFirmwareInfo bleFirmwareInfo) {
                BleLog.d(logTag, "获取门锁BLE固件版本成功 : " + bleFirmwareInfo);

                // The MCU query is nested inside the BLE success callback, so bleFirmwareInfo is
                // already available when the combined answer is built.
                DoorLockManager.getInstance().getMcuFirmwareInfo(doorLockDevice, new DoorLockGetFirmwareCallback() {

                    @Override
                    public void onSuccess(DoorLockFirmwareInfo firmwareInfo) {
                        BleLog.d(logTag, "获取门锁MCU固件版本成功 : " + firmwareInfo);

                        try {
                            final JSONObject jsonObject = new JSONObject();
                            final JSONObject paramsObject = new JSONObject();
                            paramsObject.put("status", "0");
                            paramsObject.put("mcuVersion", firmwareInfo.firmwareInfo);
                            paramsObject.put("bleVersion", bleFirmwareInfo.firmwareInfo);
                            jsonObject.put("params", paramsObject);
                            BleLog.d(logTag, "获取门锁固件版本成功,回调给H5: " + jsonObject);

                            if (callback != null) {
                                callback.invoke(jsonObject.toString());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(DoorLockException e) {
                        BleLog.d(logTag, "获取门锁MCU固件版本失败 : " + e);
                        // Error code 1002 is reported as statusConnecting ("2"); any other error,
                        // or a null exception, is reported as statusFailed. Both version fields
                        // are sent as empty strings.
                        final String status = (e != null && e.getErrorCode() == 1002) ? statusConnecting : statusFailed;

                        try {
                            final JSONObject jsonObject = new JSONObject();
                            final JSONObject paramsObject = new JSONObject();
                            paramsObject.put("status", status);
                            paramsObject.put("mcuVersion", "");
                            paramsObject.put("bleVersion", "");
                            jsonObject.put("params", paramsObject);
                            BleLog.d(logTag, "获取门锁MCU固件版本失败,回调给H5: " + jsonObject);

                            if (callback != null) {
                                callback.invoke(jsonObject.toString());
                            }

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(DoorLockException e) {
                BleLog.d(logTag, "获取门锁BLE固件版本失败 : " + e);
                // Uses the same mapping as the MCU error path. A BLE failure ends the call without
                // querying the MCU.
                final String status = (e != null && e.getErrorCode() == 1002) ? statusConnecting : statusFailed;

                try {
                    final JSONObject jsonObject = new JSONObject();
                    final JSONObject paramsObject = new JSONObject();
                    paramsObject.put("status", status);
                    paramsObject.put("mcuVersion", "");
                    paramsObject.put("bleVersion", "");
                    jsonObject.put("params", paramsObject);
                    BleLog.d(logTag, "获取门锁BLE固件版本失败,回调给H5: " + jsonObject);

                    if (callback != null) {
                        callback.invoke(jsonObject.toString());
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Answers {"params":{"status"}}. On success with non-null info it adds backLockStatus,
     * batteryPercentage, volume and lock_type, each converted to a string.
     */
    public void getDoorLockSystemInfo(final String mac, final JSCallback callback) {

        final boolean connected = isDeviceConnected(mac);
        if (!connected) {
            BleLog.e(logTag, "蓝牙已断开连接，无法获取门锁系统信息");

            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject paramsObject = new JSONObject();
                paramsObject.put("status", statusFailed);
                jsonObject.put("params", paramsObject);

            } catch (Exception e) {
                e.printStackTrace();
            }

            BleLog.d(logTag, "获取门锁系统信息失败,回调给H5: " + jsonObject);

            if (callback != null) {
                callback.invoke(jsonObject.toString());
            }
            return;
        }

        DoorLockDevice lockDevice = getDoorLockDevice2(mac);
        DoorLockManager.getInstance().getSystemInfo(lockDevice, new DoorLockGetSystemInfoCallback() {

            @Override
            public void onSuccess(DoorLockSystemInfo doorLockSystemInfo) {
                BleLog.d(logTag, "getSystemInfo onSuccess : " + doorLockSystemInfo);

                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject paramsObject = new JSONObject();
                    paramsObject.put("status", statusOk);

                    // A null info still answers statusOk, only without the detail fields.
                    if (doorLockSystemInfo != null) {
                        paramsObject.put("backLockStatus", String.valueOf(doorLockSystemInfo.backLockStatus));
                        paramsObject.put("batteryPercentage", String.valueOf(doorLockSystemInfo.batteryPercentage));
                        paramsObject.put("volume", String.valueOf(doorLockSystemInfo.volume));
                        paramsObject.put("lock_type", String.valueOf(doorLockSystemInfo.lockType));
                    }
                    jsonObject.put("params", paramsObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                BleLog.d(logTag, "获取门锁系统信息成功,回调给H5: " + jsonObject);

                if (callback != null) {
                    callback.invoke(jsonObject.toString());
                }
            }

            @Override
            public void onError(DoorLockException e) {
                BleLog.d(logTag, "getSystemInfo onError : " + e);

                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject paramsObject = new JSONObject();

                    paramsObject.put("status", statusFailed);
                    jsonObject.put("params", paramsObject);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                BleLog.d(logTag, "获取门锁系统信息失败,回调给H5: " + jsonObject);

                if (callback != null) {
                    callback.invoke(jsonObject.toString());
                }
            }
        });
    }

    /**
     * Called when the lock disconnects. Outside an upgrade it sends DOORLOCK_BLE_DISCONNECTED
     * through reportDoorLockState.
     */
    public void onDoorLockDisConnected(DoorLockDevice doorLockDevice) {
        BleLog.w(logTag, "onDoorLockDisConnected 门锁断开连接.... doorLockDevice : " + doorLockDevice);

        // 如果当前正在升级，蓝牙断开可能是正常的，不需要通知给H5
        boolean isUpgrading = DoorLockManager.getInstance().isUpgrading();
        if (isUpgrading) {
            BleLog.d(logTag, "当前蓝牙门锁正在升级，可能会出现正常的蓝牙断开，不需要通知H5更新");

        } else {
            reportDoorLockState(DOORLOCK_BLE_DISCONNECTED);
        }
    }

    /**
     * Downloads and unzips the MCU package, then flashes the first .bin file with
     * DoorLockManager.upgradeMcuFirmware. It runs directly for an MCU-only upgrade, or from
     * BleUpgradeCallback after BLE succeeds. That is why every event here keeps bleStatus and
     * bleProgress at "1" and "1".
     */
    private void upgradeMcuFirmware2(final String mac, String homeId, String mcuVersion, final String mcuUrl) {
        final boolean connected = isDeviceConnected(mac);
        if (!connected) {
            BleLog.e(logTag, "蓝牙已断开连接，无法MCU升级 ");
            reportDoorLockState(DOORLOCK_BLE_DISCONNECTED);

            // When the lock is not connected, this reports mcuStatus "1" with progress "0",
            // alongside a disconnected state event.
            firmwareUpgradeStatus("1", "0", "1", "1");
            return;
        }

        BleLog.d(logTag, "upgradeMCU 下载升级文件后再升级");
        BleLog.d(logTag, "开始下载downloadMcuFirmware  url : " + mcuUrl);

        moduleInterface.downloadAndUnZipFile(mcuUrl, new DownloadAndUnZipCallback() {
            @Override
            public void onError(String error) {
                BleLog.w(logTag, "MCU升级文件下载解压失败 ： " + error);
                firmwareUpgradeStatus("2", "0", "1", "1");
            }

            @Override
            public void onDownloadProgress(int progress) {
            }

            @Override
            public void onSuccess(String unZipPath) {

                File file = new File(unZipPath);
                BleLog.d(logTag, "mcu文件解压成功");

                File mcuBinFile = null;
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {

                    for (int i = 0; i < files.length; i++) {
                        File tmpFile = files[i];
                        BleLog.d(logTag, i + "  " + tmpFile.getName());
                        // Takes the first .bin entry in the order listFiles returns. A null
                        // listing leaves mcuBinFile null, and the check below then rejects it.
                        if (tmpFile.getName().endsWith(".bin")) {
                            mcuBinFile = tmpFile;
                            break;
                        }
                    }
                }

                BleLog.d(logTag, "upgradeMCU version : " + mcuVersion + " , mcuBinFile :  " + mcuBinFile + " , homeId : " + homeId);

                // An empty mcuVersion also blocks the flash, because upgradeMcuFirmware takes the
                // version as an argument.
                if (mcuBinFile == null || !mcuBinFile.exists() || TextUtils.isEmpty(mcuVersion)) {
                    BleLog.e(logTag, "升级数据异常，无法MCU升级");
                    firmwareUpgradeStatus("1", "0", "1", "1");

                } else {

                    firmwareUpgradeStatus("0", "0", "1", "1");
                    BleLog.d(logTag, "MCU开始升级......");

                    DoorLockDevice doorLockDevice = getDoorLockDevice2(mac);
                    DoorLockManager.getInstance().upgradeMcuFirmware(doorLockDevice, mcuBinFile, mcuVersion, homeId, new DoorLockUpgradeMcuFirmwareCallback() {
                        @Override
                        public void onProgress(double v) {
                            BleLog.d(logTag, "MCU升级中：" + (int) (v * 100) + "%.......");
                            // The MCU fraction goes into mcuProgress as a string, so 0.5 becomes
                            // "0.5", while the BLE slots stay at "1".
                            firmwareUpgradeStatus("0", String.valueOf(v), "1", "1");
                        }

                        @Override
                        public void onSuccess() {
                            BleLog.d(logTag, "MCU升级成功 onUpgradeMcuFirmwareSuccess ");
                            //升级成功流程走完，没有出现异常，就上报升级成功
                            firmwareUpgradeStatus("1", "1", "1", "1");
                        }

                        @Override
                        public void onError(DoorLockException e) {
                            // Only when Bluetooth is off does a failure also report a disconnect,
                            // drop the connection to mac and destroy the MCU upgrader. The failure
                            // event below is sent in either case.
                            final boolean isBluetoothEnabled = isBluetoothEnabled();
                            if (!isBluetoothEnabled) {
                                BleLog.i(logTag, "BLE升级失败 当前手机蓝牙未打开 ");

                                reportDoorLockState(DOORLOCK_BLE_DISCONNECTED);
                                DoorLockManager.getInstance().disconnect(mac);

                                // 关闭升级
                                McuFirmwareOtaUpgrader.getInstance().onDestroy();
                            }

                            BleLog.w(logTag, "MCU升级失败 onUpgradeMcuFirmwareFailure " + e);
                            firmwareUpgradeStatus("2", "0", "1", "1");
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the BLE step of an upgrade. The MCU arguments are null for a BLE-only upgrade and are
     * carried inside BleFirmwareDownloadCallback, so the MCU step can follow the BLE step.
     */
    private void upgradeBleFirmware(final String mac, final String homeId, String bleUrl, final String mcuVersion, final String mcuUrl) {
        boolean connected = isDeviceConnected(mac);
        if (!connected) {
            BleLog.e(logTag, "蓝牙已断开连接，无法BLE升级 ");
            reportDoorLockState(DOORLOCK_BLE_DISCONNECTED);

            // This failure marks both the mcu and ble status as "2", the same report used when the
            // BLE download or flash fails.
            firmwareUpgradeStatus("2", "0", "2", "0");
            return;
        }

        BleLog.d(logTag, "upgradeBLE 下载升级文件后再升级");
        BleLog.d(logTag, "开始下载downloadBleFirmware  url : " + bleUrl);

        moduleInterface.downloadAndUnZipFile(bleUrl, new BleFirmwareDownloadCallback(this, homeId, mcuVersion, mac, mcuUrl));
    }


    /**
     * Answers "1" when the phone has a Bluetooth adapter and it is on, "0" otherwise.
     */
    public void checkIsOpenBlue(JSCallback function) {
        final boolean isBlueToothOpen = isBluetoothEnabled();
        function.invoke(isBlueToothOpen ? "1" : "0");
    }

    public void stopScanDoorLock(String mac) {
    }

    // 发送给H5的处理密码的update状态
    public void reportAddPasswordState(String lockPlan, String bleStatus, String progress) {
        // Sends the reportAddPasswordState event as {"params":{"type","status","progress"}}.
        // addDoorLockPassword calls this with status "3" and the fingerprint step count as
        // progress.
        final Map<String, Object> paramObj = new HashMap<>();
        final Map<String, Object> paramMap = new HashMap<>();

        paramMap.put("type", lockPlan);
        paramMap.put("status", bleStatus);
        paramMap.put("progress", progress);
        paramObj.put("params", paramMap);


        BleLog.d(logTag, "reportAddPasswordState 返回给H5 params : " + paramObj);
        moduleInterface.fireGlobalEventCallback("reportAddPasswordState", paramObj);
    }

    public void reportDeletePasswordState(String roleNum, String roteType) {
        BleLog.d(logTag, "reportDeletePasswordState");
        // Sends reportDeletePasswordState with an empty map as its payload.
        final Map<String, Object> paramObj = new HashMap<>();

        moduleInterface.fireGlobalEventCallback("reportDeletePasswordState", paramObj);
    }

    /**
     * Answers DOORLOCK_BLE_CONNECTED or DOORLOCK_BLE_DISCONNECTED as a bare string, with no JSON
     * wrapper.
     */
    public void getDoorLockConnectedStatus(String mac, JSCallback cb) {
        BleLog.d(logTag, "getDoorLockConnectedStatus  mac : " + mac);

        boolean isConnected = isDoorLockConnected(mac);
        String connectStatus = isConnected ? DOORLOCK_BLE_CONNECTED : DOORLOCK_BLE_DISCONNECTED;

        BleLog.d(logTag, "获取门锁连接状态，回调给H5 : " + connectStatus);

        cb.invoke(connectStatus);
    }

    /**
     * Answers the model id string from getMcuModelId. It answers an empty string when the lock is
     * not connected, when the query fails, or when the info is null.
     */
    public void getDoorLockModelId(String mac, final JSCallback callback) {
        boolean connected = isDeviceConnected(mac);
        if (!connected) {
            BleLog.e(logTag, "蓝牙已断开连接，无法获取门锁model ID");
            if (callback != null) {
                callback.invoke("");
            }
            return;
        }

        DoorLockDevice lockDevice = getDoorLockDevice2(mac);
        DoorLockManager.getInstance().getMcuModelId(lockDevice, new DoorLockGetFirmwareCallback() {
            @Override
            public void onSuccess(DoorLockFirmwareInfo firmwareInfo) {
                BleLog.d(logTag, "getMcuModelId onSuccess : " + firmwareInfo);

                String modelId = firmwareInfo != null ? firmwareInfo.firmwareInfo : "";
                BleLog.d(logTag, "返回 modelId 给H5 : " + modelId);

                if (callback != null) {
                    callback.invoke(modelId);
                }
            }

            @Override
            public void onError(DoorLockException e) {
                BleLog.d(logTag, "getMcuModelId onError : " + e);

                if (callback != null) {
                    callback.invoke("");
                }
            }
        });
    }

    /**
     * Builds a DoorLockKeyInfo from the page's type and calls addKey. Success answers "0" and
     * failure "1"; no connection or an invalid password answers statusFailed.
     */
    public void addDoorLockPassword(String mac, String type, String password, JSCallback callback) {
        BleLog.d(logTag, "addDoorLockPassword type : " + type);

        boolean connected = isDeviceConnected(mac);
        if (!connected) {
            BleLog.w(logTag, "蓝牙未连接，无法处理业务.....");
            callback.invoke(statusFailed);
            return;
        }

        DoorLockKeyInfo keyInfo = new DoorLockKeyInfo();

        if (TextUtils.equals(type, keyTypeFingerprint)) {
            keyInfo.setKeyType((byte) 0x02);

        } else if (TextUtils.equals(type, keyTypeCard)) {
            keyInfo.setKeyType((byte) 0x03);

        } else if (TextUtils.equals(type, keyTypePassword)) {

            // A password must be 6 to 12 characters long: "12345" is rejected and "123456" passes.
            // Only the length is checked here.
            if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 12) {
                BleLog.i("密码添加失败，数字密码不合法");
                callback.invoke(statusFailed);
                return;
            }
            keyInfo.setKeyType((byte) 0x01);
            keyInfo.setPassword(password);
        }

        // Every key added here uses valid type 0x00.
        keyInfo.setKeyValidType((byte) 0x00);

        DoorLockDevice lockDevice = getDoorLockDevice2(mac);
        DoorLockManager.getInstance().addKey(lockDevice, keyInfo, new DoorLockAddKeyCallback() {
            @Override
            public void onFingerInputProgress(int num) {
                BleLog.d(logTag, "onFingerInputProgress " + num);

                // Each enrolment step is pushed as a global event rather than through callback,
                // because callback answers only once at the end.
                reportAddPasswordState(type, "3", String.valueOf(num));
            }

            @Override
            public void onSuccess() {
                BleLog.d(logTag, "密码增加成功 onAddKeySuccess ");
                if (callback != null) {
                    BleLog.d(logTag, "密码增加成功，回调H5刷新 ");
                    callback.invoke("0");
                }
            }

            @Override
            public void onError(DoorLockException e) {
                BleLog.d(logTag, "密码增加失败 onAddKeyFailure " + e);
                if (callback != null) {
                    BleLog.d(logTag, "密码增加失败，通知给H5.....");
                    // status - 0: 添加成功； 1：添加失败
                    callback.invoke("1");
                }
            }
        });
    }

    /**
     * Checks the inputs, maps roleType to the key type byte and roleNum to the key id, and calls
     * deleteKey. It answers "0" on success, "1" on failure, and statusFailed for empty input or no
     * connection.
     */
    public void deleteDoorLockPassword(String mac, String roleNum, final String roleType, final JSCallback callback) {
        BleLog.d(logTag, "deleteDoorLockPassword roleNum : " + roleNum + " , roleType : " + roleType);

        if (TextUtils.isEmpty(roleNum) || TextUtils.isEmpty(roleType) || TextUtils.isEmpty(mac)) {
            BleLog.w(logTag, "deleteDoorLockPassword,数据错误！");
            callback.invoke(statusFailed);
            return;
        }

        boolean connected = isDeviceConnected(mac);
        if (!connected) {
            BleLog.w(logTag, "蓝牙未连接，无法处理业务.....");
            callback.invoke(statusFailed);
            return;
        }

        BleLog.w(logTag, "deleteDoorLockPassword roleNum : " + roleNum + " , roleType : " + roleType);

        DoorLockKeyInfo doorLockKeyInfo = new DoorLockKeyInfo();
        try {
            // A roleNum that is not an integer only prints the stack trace. The key id keeps
            // whatever value DoorLockKeyInfo starts with.
            doorLockKeyInfo.setKeyId(Integer.valueOf(roleNum));

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.equals(roleType, keyTypeFingerprint)) {
            doorLockKeyInfo.setKeyType((byte) 0x02);

        } else if (TextUtils.equals(roleType, keyTypeCard)) {
            doorLockKeyInfo.setKeyType((byte) 0x03);

        } else if (TextUtils.equals(roleType, keyTypePassword)) {
            doorLockKeyInfo.setKeyType((byte) 0x01);
        }

        final DoorLockDevice doorLockDevice = getDoorLockDevice2(mac);
        BleLog.d(logTag, "发起删除，doorLockDevice ： " + doorLockDevice + " , doorLockKeyInfo : " + doorLockKeyInfo);

        DoorLockManager.getInstance().deleteKey(doorLockDevice, doorLockKeyInfo, new DoorLockDeleteKeyCallback() {
            @Override
            public void onSuccess(DoorLockKeyInfo keyInfo) {
                BleLog.d(logTag, "密码删除成功 onDeleteKeySuccess " + keyInfo);
                if (callback != null) {
                    BleLog.d("密码删除成功，回调H5刷新数据");

                    // status - 0: 删除成功； 1：删除失败
                    callback.invoke("0");
                }
            }

            @Override
            public void onError(DoorLockException e) {
                BleLog.d(logTag, "密码删除失败 onDeleteKeyFailure " + e);
                if (callback != null) {
                    BleLog.d("密码删除失败");

                    // status - 0: 删除成功； 1：删除失败
                    callback.invoke("1");
                }
            }
        });
    }

    /**
     * Answers the local time moved by second seconds, formatted as yyyyMMddHHmmss by
     * DoorLockTimeUtil. For example, second = 3600 gives the time one hour ahead, and a negative
     * value gives a time in the past.
     */
    public void getCurrentDiffTimeStr(int second, JSCallback callback) {
        //yyyyMMddHHmmss
        long currentTimeMillis = System.currentTimeMillis();
        String currentTime0 = DoorLockTimeUtil.getFormatTime(currentTimeMillis, "yyyyMMddHHmmss");
        BleLog.i("now time : " + currentTime0);

        // 1000L makes the product a long, so a large second value does not overflow int before it
        // is added to the millisecond clock.
        String formatTime = DoorLockTimeUtil.getFormatTime(currentTimeMillis + 1000L * second, "yyyyMMddHHmmss");
        BleLog.i("diff time : " + formatTime);
        BleLog.i("getCurrentDiffTimeStr secondDiff : " + second + " , 返回给H5 diffTime : " + formatTime);

        if (callback != null) {
            callback.invoke(formatTime);
        }
    }

    public void hapticFeedback() {
        BleLog.d(logTag, "hapticFeedback");
        // Vibrates for 70 ms through VibratorUtil, using the app context from moduleInterface.
        VibratorUtil.Vibrate(moduleInterface.getAppContext(), 70L);
    }

    /**
     * Sets the lock volume after checking the connection and that volume parses as a byte from 1
     * to 4. Success answers "0"; any other outcome answers statusFailed.
     */
    public void configVolumeSetting(String mac, String volume, final JSCallback callback) {
        boolean connected = isDeviceConnected(mac);
        if (!connected) {
            BleLog.e(logTag, "蓝牙已断开连接，无法设置音量 ");
            callback.invoke(statusFailed);
            return;
        }

        BleLog.d(logTag, "configVolumeSetting mac : " + mac + " , volume : " + volume);

        // An empty volume or a null callback returns without answering.
        if (TextUtils.isEmpty(volume) || callback == null) {
            return;
        }

        // Starts at -1, so a value that fails to parse, such as "abc" or "300", reaches the range
        // check below and is rejected.
        byte volumeValue = -1;
        try {
            volumeValue = Byte.parseByte(volume);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only 1 to 4 is accepted. "0", "5" or a negative value answers statusFailed without
        // contacting the lock.
        if (volumeValue <= 0 || volumeValue > 4) {
            callback.invoke(statusFailed);
            return;
        }

        final DoorLockDevice doorLockDevice = getDoorLockDevice2(mac);
        DoorLockManager.getInstance().configVolumeSetting(doorLockDevice, volumeValue, new DoorLockLocalSettingCallback() {
            @Override
            public void onSuccess() {
                BleLog.d(logTag, "设置音量成功");
                callback.invoke("0");
            }

            @Override
            public void onError(DoorLockException e) {
                BleLog.d(logTag, "设置音量失败 " + e);
                callback.invoke(statusFailed);
            }
        });
    }

    /**
     * Answers {"status","value"} at the top level, without the params wrapper the other queries
     * use. value is the number returned by the lock query, as a string.
     */
    public void queryElectronLockInfo(String mac, final JSCallback callback) {
        boolean connected = isDeviceConnected(mac);
        if (!connected) {
            BleLog.e(logTag, "蓝牙已断开连接，无法查询电子反锁");
            callback.invoke(statusFailed);
            return;
        }

        BleLog.d(logTag, "queryElectronLockInfo mac : " + mac);
        if (callback == null) {
            return;
        }

        final DoorLockDevice doorLockDevice = getDoorLockDevice2(mac);
        DoorLockManager.getInstance().queryElectronLockInfo(doorLockDevice, new DoorLockQueryElectronLockNetCallback() {
            @Override
            public void onSuccess(int electronLockNetValue) {
                BleLog.d(logTag, "查询电子反锁成功 electronLockNetValue : " + electronLockNetValue);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", statusOk);
                    jsonObject.put("value", String.valueOf(electronLockNetValue));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                callback.invoke(jsonObject.toString());
            }

            @Override
            public void onError(DoorLockException e) {
                BleLog.d(logTag, "查询电子反锁失败 " + e);

                JSONObject jsonObject = new JSONObject();

                try {
                    // Error code 1002 maps to statusConnecting and other codes to statusFailed, as
                    // in getFirmwareVersion.
                    jsonObject.put("status", (e.getErrorCode() == 1002 ? statusConnecting : statusFailed));

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

                callback.invoke(jsonObject.toString());
            }
        });
    }

    /**
     * Switches the electron lock on or off. It answers "0" on success and "1" on failure.
     */
    public void setElectronLock(String mac, boolean electronLockOn, final JSCallback callback) {

        boolean connected = isDeviceConnected(mac);
        if (!connected) {
            BleLog.e(logTag, "蓝牙已断开连接，无法设置电子反锁");
            callback.invoke(statusFailed);
            return;
        }

        BleLog.d(logTag, "setElectronLock mac : " + mac + " , electronLockOn : " + electronLockOn);
        if (callback == null) {
            return;
        }

        final DoorLockDevice doorLockDevice = getDoorLockDevice2(mac);
        DoorLockManager.getInstance().setElectronLock(doorLockDevice, electronLockOn, new DoorLockSetElectronLockNetCallback() {
            @Override
            public void onSuccess() {
                BleLog.d(logTag, "设置电子反锁成功");
                callback.invoke("0");
            }

            @Override
            public void onError(DoorLockException e) {
                BleLog.d(logTag, "设置电子反锁失败 " + e);
                callback.invoke("1");
            }
        });
    }

    /**
     * Reads the key list with queryKeyInfoFast and answers
     * {"params":{"status","list":[{"id","type"}]}}. Failure or no connection answers statusFailed
     * with an empty list, so the page always receives a list field.
     */
    public void getDoorLockPasswordList(String mac, final JSCallback callback) {
        boolean connected = isDeviceConnected(mac);
        if (!connected) {
            BleLog.e(logTag, "蓝牙已断开连接，无法获取密码列表");

            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject paramsObject = new JSONObject();
                paramsObject.put("status", statusFailed);
                paramsObject.put("list", new JSONArray());
                jsonObject.put("params", paramsObject);
                BleLog.d(logTag, "获取密码列表失败,回调给H5: " + jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (callback != null) {
                callback.invoke(jsonObject.toString());
            }
            return;
        }

        DoorLockDevice lockDevice = getDoorLockDevice2(mac);
        DoorLockManager.getInstance().queryKeyInfoFast(lockDevice, new DoorLockQueryKeyListCallback() {

            @Override
            public void onSuccess(List<DoorLockKeyInfo> doorLockKeyInfoList) {
                BleLog.d(logTag, "queryKeyInfoFast onSuccess : " + doorLockKeyInfoList);

                JSONObject jsonObject = new JSONObject();

                try {
                    JSONObject paramsObject = new JSONObject();
                    paramsObject.put("status", statusOk);
                    JSONArray jsonArray = new JSONArray();

                    // A null list still answers statusOk, with an empty array.
                    if (doorLockKeyInfoList != null) {
                        for (DoorLockKeyInfo keyInfo : doorLockKeyInfoList) {
                            JSONObject jsonItem = new JSONObject();
                            jsonItem.put("id", keyInfo.getKeyId());
                            jsonItem.put("type", keyInfo.getKeyType());

                            jsonArray.put(jsonItem);
                        }
                    }
                    paramsObject.put("list", jsonArray);
                    jsonObject.put("params", paramsObject);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                BleLog.d(logTag, "获取密码列表成功,回调给H5: " + jsonObject);

                if (callback != null) {
                    callback.invoke(jsonObject.toString());
                }
            }

            @Override
            public void onError(DoorLockException e) {
                BleLog.d(logTag, "queryKeyInfoFast onError : " + e);

                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject paramsObject = new JSONObject();
                    paramsObject.put("status", statusFailed);
                    paramsObject.put("list", new JSONArray());
                    jsonObject.put("params", paramsObject);
                    BleLog.d(logTag, "获取密码列表失败,回调给H5: " + jsonObject);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (callback != null) {
                    callback.invoke(jsonObject.toString());
                }
            }
        });

    }

    /**
     * The shared failure answer for scanning: {"params":{"status":"1","list":[]}}. A null callback
     * returns without doing anything.
     */
    private void sendEmptyScanResult(JSCallback callback) {
        if (callback == null) {
            return;
        }
        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("status", statusFailed);
            paramsObject.put("list", new JSONArray());
            jsonObject.put("params", paramsObject);
            BleLog.d(logTag, "蓝牙扫描结束,postScanEmptyResult回调给H5: " + jsonObject);

            callback.invoke(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns scan results into {"params":{"status":"0","list":[{"deviceName","mac"}]}}. A null or
     * empty list falls back to the empty scan result.
     */
    private void sendScanResult(List<DoorLockDevice> lockDeviceList,
                                HashMap<String, String> scanMap,
                                JSCallback callback) {

        if (callback == null) {
            return;
        }

        if (lockDeviceList == null || lockDeviceList.isEmpty()) {

            BleLog.d(logTag, "蓝牙扫描结果为空,回调给H5");
            sendEmptyScanResult(callback);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject paramsObject = new JSONObject();

            // status - 0: 扫描成功； 1：扫描失败
            paramsObject.put("status", statusOk);

            JSONArray jsonArray = new JSONArray();

            for (DoorLockDevice item : lockDeviceList) {
                JSONObject jsonItem = new JSONObject();

                jsonItem.put("deviceName", item.getName());
                jsonItem.put("mac", item.getMac());

                jsonArray.put(jsonItem);
            }

            paramsObject.put("list", jsonArray);
            jsonObject.put("params", paramsObject);

            BleLog.d(logTag, "蓝牙扫描结束,回调给H5: " + jsonObject);

            callback.invoke(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls disconnect and then answers statusOk, whatever the disconnect did.
     */
    public void disconnectDoorLock(String mac, final JSCallback callback) {
        BleLog.d(logTag, "disconnectDoorLock mac : " + mac);

        DoorLockManager.getInstance().disconnect(mac);
        callback.invoke(statusOk);
    }

    /**
     * Scanning needs Bluetooth to be on, then checkPermissions to grant, before startScan runs. If
     * either check fails, the page gets the empty scan result.
     */
    public void scanDoorLockList(final JSCallback callback) {

        BleLog.d(logTag, "scanDoorLockList");

        boolean hasBluetoothPermission = isBluetoothEnabled();
        if (!hasBluetoothPermission) {
            BleLog.d(logTag, "没有开启蓝牙权限，蓝牙扫描失败,回调给H5:");
            sendEmptyScanResult(callback);
            return;
        }
        checkPermissions(new PermissionCallback2() {
            @Override
            public void onGranted() {
                startScan(callback);
            }

            @Override
            public void onDenied() {
                BleLog.d(logTag, "没有开启位置权限，扫描失败，回调给H5");
                sendEmptyScanResult(callback);
            }
        });
    }

    /**
     * Only onScanFinished answers the page, once, with the whole device list. The start and
     * per-device callbacks only log.
     */
    private void startScan(final JSCallback callback) {

        if (callback == null) {
            return;
        }
        DoorLockManager.getInstance().scan(new DoorLockScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                BleLog.d(logTag, "蓝牙开始扫描门锁....");

            }

            @Override
            public void onScanning(DoorLockDevice device) {
                BleLog.d(logTag, "蓝牙扫描中......扫描到门锁 ： " + device);

            }

            @Override
            public void onScanFinished(List<DoorLockDevice> scanResultDevices) {
                BleLog.d(logTag, "蓝牙扫描结束....扫描结果：" + scanResultDevices);
                if (scanResultDevices == null || scanResultDevices.isEmpty()) {
                    sendEmptyScanResult(callback);
                } else {
                    sendScanResult(scanResultDevices, null, callback);
                }
            }

        });
    }

    /**
     * Entry point for connecting. It resets connectRetryCount for this attempt, rejects an empty
     * mac, checks Bluetooth and permissions, then hands off to connectDoorLockInternal.
     */
    public void connectDoorLock(String type, String mac, String homeId, final JSCallback callback) {
        BleLog.d(logTag, "connectDoorLock type : " + type + " , mac " + mac);

        connectRetryCount = 0;
        if (TextUtils.isEmpty(mac)) {
            BleLog.e(logTag, "蓝牙mac地址为空，无法连接门锁....");
            callback.invoke(statusFailed);
            return;
        }

        if (!isBluetoothEnabled()) {
            BleLog.w(logTag, "蓝牙开关没有打开，无法连接门锁....");
            callback.invoke(statusConnected);
            return;
        }

        checkPermissions(new PermissionCallback2() {
            @Override
            public void onGranted() {
                connectDoorLockInternal(type, mac, homeId, callback);
            }

            @Override
            public void onDenied() {
                BleLog.d(logTag, "没有开启位置权限，无法连接蓝牙门锁，回调给H5");
                callback.invoke(statusFailed);
            }
        });
    }

    /**
     * Opens the system Bluetooth settings screen. The cast to Activity is inside the try, so a
     * context that is not an Activity only prints the exception.
     */
    public void nativeBluetoothPage() {
        BleLog.d(logTag, "nativeBluetoothPage  ");

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ((Activity) moduleInterface.getAppContext()).startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every firmware upgrade report goes through here as the firmwareUpgradeStatus event with
     * {"params":{"mcuStatus","mcuProgress","bleStatus","bleProgress"}}. The arguments are in the
     * order mcu status, mcu progress, ble status, ble progress.
     */
    public void firmwareUpgradeStatus(final String mcuStatus, final String mcuProgress,
                                      final String bleStarus, final String bleProgress) {
        final Map<String, Object> paramsObject = new HashMap<>();
        final Map<String, Object> map = new HashMap<>();

        map.put("mcuStatus", mcuStatus);
        map.put("mcuProgress", mcuProgress);

        map.put("bleStatus", bleStarus);
        map.put("bleProgress", bleProgress);

        paramsObject.put("params", map);

        BleLog.d(logTag, "firmwareUpgradeStatus ,返回给H5 params : " + paramsObject);
        moduleInterface.fireGlobalEventCallback("firmwareUpgradeStatus", paramsObject);
    }

    /**
     * Parses {"params":{"mcuUrl","mcuVersion","bleUrl","bleVersion"}} and chooses the upgrade
     * path. An empty jsonStr, bad JSON or missing params returns without any answer or event.
     */
    public void firmwareUpgrade(String mac, String jsonStr, final JSCallback callback) {
        BleLog.d(logTag, "firmwareUpgrade " + jsonStr);

        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        JSONObject params = null;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            params = jsonObject.optJSONObject("params");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (params == null) {
            return;
        }

        // optString returns "" for a missing key, so the checks below treat absent and empty
        // fields the same way.
        String mcuUrl = params.optString("mcuUrl");
        String mcuVersion = params.optString("mcuVersion");
        String bleUrl = params.optString("bleUrl");
        String bleVersion = params.optString("bleVersion");

        final String homeId = moduleInterface.getCurrentHouseId();

        // Each part needs both its url and its version. If the BLE fields are set and mcuVersion
        // is empty, the upgrade is BLE-only with null MCU arguments; if both parts are complete,
        // BLE runs first and BleUpgradeCallback then starts the MCU step.
        if (TextUtils.isEmpty(bleUrl) || TextUtils.isEmpty(bleVersion)) {
            //没有ble升级数据时只走mcu升级
            if (TextUtils.isEmpty(mcuUrl) || TextUtils.isEmpty(mcuVersion)) {
                BleLog.e(logTag, "数据异常，无法完成升级......");
                // With neither part complete, this reports failure for both, with bleProgress "1".
                firmwareUpgradeStatus("2", "0", "2", "1");

            } else {
                upgradeMcuFirmware2(mac, homeId, mcuVersion, mcuUrl);
            }
        } else {
            if (TextUtils.isEmpty(mcuUrl) || TextUtils.isEmpty(mcuVersion)) {
                // ble升级 - 如果当前MCU版本号为空，走到这里说明不会有mcu升级
                upgradeBleFirmware(mac, homeId, bleUrl, null, null);

            } else {
                // 先ble升级，再mcu升级
                upgradeBleFirmware(mac, homeId, bleUrl, mcuVersion, mcuUrl);
            }
        }
    }

    public void reportDoorLockState(final String status) {
        // Posts to mainHandler, so the reportDoorLockState event is sent on the main thread even
        // when called from BLE callbacks. testText is built only for the log line.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("status", status);

                String testText;

                if (TextUtils.equals(statusOk, status)) {
                    testText = "门锁已经连接，执行主动上报给Weex";

                } else if (TextUtils.equals(statusFailed, status)) {
                    testText = "门锁已经断开连接，执行主动上报给Weex";

                } else if (TextUtils.equals(statusConnecting, status)) {
                    testText = "门锁连接中，执行主动上报给Weex";

                } else {
                    testText = "门锁状态执行主动上报给Weex status ：" + status;
                }

                BleLog.d(logTag, "reportDoorLockState 返回给H5 params : " + map + " , testText : " + testText);
                moduleInterface.fireGlobalEventCallback("reportDoorLockState", map);
            }
        });
    }

    /**
     * Writes the current house id to the lock after a connect whose type is not "1". An empty
     * homeId or mac skips the write, and the result is only logged.
     */
    private void setHomeId2(String mac) {

        String homeId = moduleInterface.getCurrentHouseId();
        BleLog.i(logTag, "setHomeIdAfterAdminConnected mac : " + mac + " , homeId : " + homeId);

        if (TextUtils.isEmpty(homeId) || TextUtils.isEmpty(mac)) {
            BleLog.i("homeId或mac为空，无法设置");
            return;
        }

        DoorLockManager.getInstance().setHomeId(mac, homeId, new DoorLockSetHomeIdCallback() {
            @Override
            public void onSuccess() {
                BleLog.i(logTag, "设置HomeId成功");
            }

            @Override
            public void onError(DoorLockException e) {
                BleLog.i(logTag, "设置HomeId失败 " + e);
            }
        });
    }

    /**
     * Runs scanAndConnect and turns its outcome into page status codes. Success answers "5" for
     * type "1" and "3" otherwise. Failures map known error codes to "8", "2", "7" or "6", and any
     * other code to "4" for type "0" or "1" for other types.
     */
    private void connectDoorLockInternal(String type, final String mac, final String homeId, final JSCallback callback) {
        BleLog.d(logTag, "开始连接蓝牙门锁, type : " + type + " , mac : " + mac + " , homeId : " + homeId);

        DoorLockManager.getInstance().scanAndConnect(type, mac, homeId, new DoorLockGattCallback() {
            @Override
            public void onStartConnect() {
                BleLog.d(logTag, "门锁开始连接中....");
            }

            @Override
            public void onConnectFail(DoorLockException e) {
                // A null exception becomes code 0, which falls through to the default status.
                final int errorCode = (e != null ? e.getErrorCode() : 0);
                String status;

                // The status is chosen first so the retry and delayed branches below can both use
                // it. Per the logs, 1005 is lock not found, 1002 is timeout, 1010 is a homeId
                // mismatch and 1009 is homeId not set.
                switch (errorCode) {
                    case 1005:
                        BleLog.d(logTag, "搜索不到门锁");
                        status = "8";
                        break;
                    case 1002:
                        BleLog.d(logTag, "门锁连接超时");
                        status = "2";
                        break;
                    case 1010:
                        BleLog.d(logTag, "门锁连接失败 homeId不一致 ");
                        status = "7";
                        break;
                    case 1009:
                        BleLog.d(logTag, "门锁连接失败 未设置homeId");
                        status = "6";
                        break;
                    default:
                        status = TextUtils.equals(type, "0") ? "4" : "1";
                        break;
                }

                // Error 1004 retries by passing this same callback back to scanAndConnect, so all
                // retries share connectRetryCount. After three retries, the next failure answers
                // the default status.
                if (errorCode == 1004 && connectRetryCount < MAX_CONNECT_RETRY) {
                    connectRetryCount++;
                    BleLog.w(logTag, "门锁连接失败，尝试重连第" + connectRetryCount + "次......");
                    DoorLockManager.getInstance().scanAndConnect(type, mac, homeId, this);

                } else if (errorCode == 1010 || errorCode == 1009) {

                    BleLog.w(logTag, "连接校验HomeId失败，会主动断开，需要延迟一下通知H5，才让H5发起管理员密码连接....");

                    final String tmpStatus = status;
                    // new Handler() binds to the Looper of the thread running this callback. The
                    // 2000 ms delay lets the lock's own disconnect after a failed homeId check
                    // happen before the page is answered.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            BleLog.w(logTag, "门锁连接失败，校验HomeId失败.....  回调给H5 status : " + tmpStatus);
                            if (callback != null) {
                                callback.invoke(tmpStatus);
                            }
                        }
                    }, 2000L);

                } else {

                    BleLog.w(logTag, "门锁连接失败...." + e + " , 回调给H5 status : " + status);
                    if (callback != null) {
                        callback.invoke(status);
                    }
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, DoorLockDevice device, BluetoothGatt gatt, int status) {
                BleLog.w(logTag, "门锁断开连接....isActiveDisConnected : " + isActiveDisConnected + " , " + device + " , status : " + status);

                // Disconnects are forwarded to DoorLockObserverManager observers instead of being
                // answered through callback.
                DoorLockObserverManager.getInstance().notifyObserver(device);
            }

            @Override
            public void onConnectSuccess(DoorLockDevice doorLockDeviceNew, BluetoothGatt gatt, int status) {

                String connectStatus;

                // Type "1" answers "5" and skips setHomeId2. Other types write the homeId first,
                // then answer "3".
                if (TextUtils.equals(type, "1")) {
                    connectStatus = "5";
                } else {
                    // 连接成功后设置homeId给门锁
                    setHomeId2(mac);

                    connectStatus = "3";
                }

                BleLog.d(logTag, "门锁连接成功...." + doorLockDeviceNew + " , 回调给H5 status : " + connectStatus);

                if (callback != null) {
                    callback.invoke(connectStatus);
                }
            }
        });
    }

    /**
     * Checks fine location and storage permissions on the Activity from moduleInterface; a null
     * Activity answers onDenied. Each granted permission goes to checkPermissionAndOpenLocation,
     * where only location can call back. Missing permissions are requested with
     * PERMISSION_REQUEST_CODE, and the callback is not called here for them.
     */
    private void checkPermissions(final PermissionCallback2 callback) {

        final String[] PERMISSIONS_CAM_AUDIO_BLE = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        List<String> list = new ArrayList<>();

        Activity activity = (Activity) moduleInterface.getAppContext();
        BleLog.i("checkLocationAndStoragePermissions activity : " + activity);

        if (activity == null){
            BleLog.e("SDK获取的activity为空！联系app平台");
            callback.onDenied();
            return;
        }

        for (String permission : PERMISSIONS_CAM_AUDIO_BLE) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                checkPermissionAndOpenLocation(permission, callback);

            } else {
                list.add(permission);
            }
        }

        if (!list.isEmpty()) {
            String[] array = list.toArray(new String[list.size()]);
            ActivityCompat.requestPermissions((Activity) moduleInterface.getAppContext(), array, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Bound to the main Looper when the controller is built. reportDoorLockState posts through it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only ACCESS_FINE_LOCATION has a case. Below Android 6.0 (M) it grants at once. Otherwise GPS
     * must be on, or a dialog that cannot be dismissed offers cancel or settings; both buttons end
     * in onDenied, so the page must retry after location is turned on.
     */
    private void checkPermissionAndOpenLocation(String permission, final PermissionCallback2 callback) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    callback.onGranted();

                } else {

                    boolean open = isLocationEnabled();
                    if (!open) {
                        new AlertDialog.Builder(moduleInterface.getAppContext())
                                .setTitle("提示")
                                .setMessage("当前手机扫描蓝牙需要打开定位功能。")
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                callback.onDenied();
                                            }
                                        }
                                )
                                .setPositiveButton(R.string.goto_setting, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        IntentUtils.goOpenLocationService(moduleInterface.getAppContext());
                                        callback.onDenied();
                                    }
                                })
                                .setCancelable(false)
                                .show();

                    } else {
                        callback.onGranted();
                    }
                }
                break;
        }
    }

    /**
     * Checks only the GPS provider. A missing LocationManager counts as location off.
     */
    private boolean isLocationEnabled() {

        LocationManager lm = (LocationManager) moduleInterface.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Answer channel back to the page, carrying a status string or a JSON string.
     */
    public interface JSCallback {
        void invoke(String status);
    }

    /**
     * Result of checkPermissions: onGranted continues the scan or connect, and onDenied answers
     * failure.
     */
    public interface PermissionCallback2 {
        void onGranted();

        void onDenied();
    }

    /**
     * Asks DoorLockManager whether the device found for mac is connected. Every lock operation
     * here checks this through isDeviceConnected.
     */
    private boolean isDoorLockConnected(String mac) {
        DoorLockDevice targetDevice = getDoorLockDevice2(mac);
        boolean connected = DoorLockManager.getInstance().isConnected(targetDevice);

        BleLog.d(logTag, "isConnected 判断门锁 mac : " + mac + " , 是否连接 ：" + connected);
        return connected;
    }

    private boolean isDeviceConnected(String mac) {
        final boolean isDoorLockConnected = isDoorLockConnected(mac);
        if (!isDoorLockConnected) {
            return false;
        }
        return true;
    }

    /**
     * An empty mac returns null without asking DoorLockManager.
     */
    private DoorLockDevice getDoorLockDevice2(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        return DoorLockManager.getInstance().getDoorLockDevice(mac);
    }

    /**
     * A device with no Bluetooth adapter counts as Bluetooth off.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter ble = BluetoothAdapter.getDefaultAdapter();
        if (ble == null) {
            return false;
        }
        return ble.isEnabled();
    }
}
