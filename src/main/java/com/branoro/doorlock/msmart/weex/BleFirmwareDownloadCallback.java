/*
 * Handles the result of downloading and unzipping a BLE firmware package. It picks the first .bin
 * file from the unzipped folder, sends a starting status through the controller's
 * firmwareUpgradeStatus event, and starts the BLE flash with a BleUpgradeCallback that keeps a
 * reference to this object. The five final fields carry the upgrade context forward, so
 * BleUpgradeCallback can start the MCU upgrade once BLE succeeds.
 */
package com.branoro.doorlock.msmart.weex;

import android.text.TextUtils;

import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;

import java.io.File;

public class BleFirmwareDownloadCallback implements DownloadAndUnZipCallback {
    
    @Override
    public void onDownloadProgress(int progress) {
    }
    
    public final DoorLockModuleController controller;
    public final String homeId;
    /**
     * A null or empty mcuVersion marks a BLE-only upgrade. Every status report here and in
     * BleUpgradeCallback branches on it.
     */
    public final String mcuVersion;
    public final String mac;
    public final String mcuUrl;
    
    public BleFirmwareDownloadCallback(DoorLockModuleController controller, String homeId, String mcuVersion,
            String mac, String mcuUrl) {
        this.controller = controller;
        this.homeId = homeId;
        this.mcuVersion = mcuVersion;
        this.mac = mac;
        this.mcuUrl = mcuUrl;
    }
    
    @Override
    public void onSuccess(String unZipPath) {
        BleLog.d("DoorLockModuleController", "ble文件下载解压成功 ： " + unZipPath);
        
        File file = new File(unZipPath);
        File[] files = file.listFiles();
        File bleFile = null;
        if (files != null && files.length > 0) {
            // Takes the first entry ending in .bin, in whatever order listFiles returns. A null
            // array, from a path that is missing or not a directory, leaves bleFile null.
            for (int i = 0; i < files.length; i++) {
                File tmpFile = files[i];
                BleLog.d("DoorLockModuleController", i + "  " + tmpFile.getName());
                if (tmpFile.getName().endsWith(".bin")) {
                    bleFile = tmpFile;
                    break;
                }
            }
        }
        BleLog.d("DoorLockModuleController", "upgradeBLE  , bleFile : " + bleFile + " , homeId : " + homeId);
        
        if (bleFile == null || !bleFile.exists()) {
            BleLog.e("DoorLockModuleController", "蓝牙升级文件不存在，无法BLE升级");
            // Both the mcu and ble slots get status "2" with progress "0", the same report that
            // onError sends.
            controller.firmwareUpgradeStatus("2", "0", "2", "0");
            
        } else {
            
            // With no MCU stage, mcuStatus and mcuProgress start at "1", so only the BLE slots
            // change while the upgrade runs.
            if (TextUtils.isEmpty(mcuVersion)) {
                //不需要升级mcu时，mcu状态直接上报为完成
                controller.firmwareUpgradeStatus("1", "1", "0", "0");
            } else {
                controller.firmwareUpgradeStatus("0", "0", "0", "0");
            }
            BleLog.d("DoorLockModuleController", "BLE开始升级.....");
            final DoorLockDevice doorLockDevice = DoorLockModuleController.getDoorLockDeviceBridge(controller, mac);
            DoorLockManager.getInstance().upgradeBleFirmware(doorLockDevice, bleFile, homeId,
                    new BleUpgradeCallback(this));
        }
    }
    
    @Override
    public void onError(String error) {
        BleLog.w("DoorLockModuleController", "BLE升级文件下载解压失败 : " + error);
        controller.firmwareUpgradeStatus("2", "0", "2", "0");
    }
}
