/*
 * Scan callback for the scanAndConnect overload that takes a homeIdFlag. It watches scan hits for
 * one MAC and ends the scan early when that MAC appears. Then onScanFinished picks the matching
 * result, updates the HomeId binding, posts a 30-second ConnectTimeoutTask and starts the
 * connection with a ScanConnectGattCallback. The busy flag, set by the caller, is cleared here
 * only when the MAC was not found.
 */
package com.branoro.doorlock.msmart;

import android.text.TextUtils;

import com.branoro.doorlock.clj.fastble.callback.BleScanCallback;
import com.branoro.doorlock.clj.fastble.data.BleDevice;
import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.business.DoorLockTransportManager;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGattCallback;

import java.util.List;

/**
 * Ble扫描到目标设备后执行连接的扫描回调
 */
public class ScanAndConnectCallback extends BleScanCallback {
    public final String mac;
    public final DoorLockGattCallback callback;
    public final DoorLockManager manager;
    public final String  homeIdFlag;
    public final String  homeId;

    public ScanAndConnectCallback(DoorLockManager manager, String mac, DoorLockGattCallback callback, String homeIdFlag, String homeId) {
        this.manager = manager;
        this.mac = mac;
        this.callback = callback;
        this.homeIdFlag = homeIdFlag;
        this.homeId = homeId;
    }

    @Override
    public void onScanStarted(boolean success) {
        BleLog.i("onScanStarted " + success);
    }

    @Override
    public void onScanning(BleDevice result) {
        BleLog.i("onScanning " + result);
        // This only cancels the scan; connecting waits for onScanFinished, so the matching entry
        // from the result list is the one used.
        if (result != null && TextUtils.equals(result.getMac(), mac)) {//找到目标设备
            BleLog.i("找到目标设备 : " + result);
            manager.cancelScan();
        }

    }

    @Override
    public void onScanFinished(List<BleDevice> scanResultList) {
        BleLog.i("onScanFinished " + scanResultList);
        BleDevice result = null;
        if (scanResultList != null && !scanResultList.isEmpty()) {
            for (BleDevice scanResult : scanResultList) {
                if (TextUtils.equals(scanResult.getMac(), mac)) {
                    result = scanResult;
                    break;
                }
            }
        }

        // Not finding the MAC, including a null or empty result list, clears the busy flag and
        // fails with 1005.
        if (result == null) {//未找到目标设备
            DoorLockManager.setConnecting(manager, false);
            callback.onConnectFail(new DoorLockException(1005));
            return;
        }

        // Only the exact string "0" removes the binding; any other flag, including null, binds
        // homeId, which is not checked and may be null.
        if("0".equals(homeIdFlag)){
            //删除该设备对应的homeId
            DoorLockTransportManager.getInstance().removeHomeId(mac);
        }else {
            DoorLockTransportManager.getInstance().addHomeId(mac, homeId);
        }

        //连接超时任务
        DoorLockManager.getMainHandler(manager).postDelayed(new ConnectTimeoutTask(this),
                30000L);

        //使用连接时通用的GattCallback
        DoorLockManager.getBleManager(manager).connect(result, new ScanConnectGattCallback(this));

    }

}
