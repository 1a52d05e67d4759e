/*
 * Receives the progress and outcome of the BLE flash started by BleFirmwareDownloadCallback and
 * turns them into firmwareUpgradeStatus events, reading the controller, mac, homeId and MCU
 * details from that download callback. On success it either reports the whole upgrade as done or,
 * when an MCU version was given, reports BLE done and starts the controller's MCU upgrade through
 * upgradeMcuBridge. On error it reports failure and, if Bluetooth is off, also tears down the
 * connection and the upgrader.
 */
package com.branoro.doorlock.msmart.weex;

import android.text.TextUtils;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.firmware.BleFirmwareOtaUpgrader;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockUpgradeBleFirmwareCallback;

public class BleUpgradeCallback extends DoorLockUpgradeBleFirmwareCallback {
    
    public final BleFirmwareDownloadCallback downloadCallback;
    
    public BleUpgradeCallback(BleFirmwareDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }
    
    @Override
    public void onProgress(double v) {
        // v is a fraction. The log shows it times 100, so 0.42 logs as 42%, while the event
        // carries the raw string "0.42" in bleProgress.
        BleLog.d("DoorLockModuleController", "BLE升级中：" + (int) (v * 100) + "%.......");
        if (TextUtils.isEmpty(
                downloadCallback.mcuVersion)) {
            downloadCallback.controller.firmwareUpgradeStatus("1", "1", "0", String.valueOf(v));
        } else {
            downloadCallback.controller.firmwareUpgradeStatus("0", "0", "0", String.valueOf(v));
        }
    }
    
    @Override
    public void onSuccess() {
        
        BleLog.d("DoorLockModuleController", "BLE升级成功 onUpgradeBleFirmwareSuccess ");
        
        // Uses the same empty-mcuVersion test as the download step, so the MCU slots keep the
        // "1","1" they started with.
        if (TextUtils.isEmpty(downloadCallback.mcuVersion)) {
            BleLog.d("DoorLockModuleController", "MCU版本为空，不需要MCU升级，所以整个升级完成，回调H5升级完成");
            downloadCallback.controller.firmwareUpgradeStatus("1", "1", "1", "1");
        } else {
            BleLog.d("DoorLockModuleController", "BLE升级完成，接着升级MCU");
            //走到这里说明bleSuccess了
            downloadCallback.controller.firmwareUpgradeStatus("0", "0", "1", "1");
            //需要升级mcu，那么走到success，就继续升级mcu
            DoorLockModuleController.upgradeMcuBridge(downloadCallback.controller, downloadCallback.mac,
                    downloadCallback.homeId,
                    downloadCallback.mcuVersion, downloadCallback.mcuUrl);
        }
    }
    
    @Override
    public void onError(DoorLockException e) {
        // The Bluetooth check only decides the extra cleanup. The failure status below is sent in
        // either case.
        final boolean isBluetoothEnabled = DoorLockModuleController.isBluetoothEnabledBridge(downloadCallback.controller);
        if (!isBluetoothEnabled) {
            BleLog.i("DoorLockModuleController", "BLE升级失败 当前手机蓝牙未打开 ");
            
            downloadCallback.controller.reportDoorLockState("1");
            DoorLockManager.getInstance().disconnect(downloadCallback.mac);
            // 关闭升级
            BleFirmwareOtaUpgrader.getInstance().onDestroy();
        }
        BleLog.w("DoorLockModuleController", "BLE升级失败 onUpgradeBleFirmwareFailure " + e);
        downloadCallback.controller.firmwareUpgradeStatus("2", "0", "2", "0");
    }
}
