/*
 * Receives BleManager's notify results for one connection attempt and moves the attempt forward.
 * On success the device is stored in the manager's map and the key agreement is handed to a
 * background executor; on failure the busy flag is cleared, the app gets the error and the link is
 * dropped. After setup, the bytes of each notification go to the manager's DataReceiveListener.
 */
package com.branoro.doorlock.msmart;

import android.bluetooth.BluetoothGatt;

import com.branoro.doorlock.clj.fastble.callback.BleNotifyCallback;
import com.branoro.doorlock.clj.fastble.data.BleDevice;
import com.branoro.doorlock.clj.fastble.exception.BleException;
import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.clj.fastble.utils.HexUtil;
import com.branoro.doorlock.msmart.executor.DoorLockExecutor;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGattCallback;
import com.branoro.doorlock.msmart.util.DoorLockTimeUtil;

/**
 * Ble执行notify的回调
 */
public class NotifyCallback extends BleNotifyCallback {
    public final DoorLockManager manager;
    public final BleDevice device;
    public final DoorLockGattCallback callback;
    public final BluetoothGatt gatt;
    /**
     * gatt and status are kept only so they can be handed to the app's onConnectSuccess once the
     * key agreement succeeds.
     */
    public final int status;

    public NotifyCallback(DoorLockManager manager, BleDevice device, DoorLockGattCallback callback, BluetoothGatt gatt, int status) {
        this.manager = manager;
        this.device = device;
        this.callback = callback;
        this.gatt = gatt;
        this.status = status;
    }

    @Override
    public void onCharacteristicChanged(byte[] data) {
        BleLog.i("onCharacteristicChanged: " + HexUtil.formatHexString(data));
        // A new DoorLockDevice is built for every packet; with no listener set, the packet is only
        // logged.
        DoorLockDevice doorLockDevice = DoorLockManager.convertDevice(manager,device);
        if (DoorLockManager.getDataReceiveListener(manager) != null) {
            DoorLockManager.getDataReceiveListener(manager).onDataReceived(doorLockDevice,data);
        }
    }

    @Override
    public void onNotifyFailure(BleException exception) {
        BleLog.i("onNotifyFailure " + exception + " , at : " + DoorLockTimeUtil.getNowTime());
        DoorLockManager.setConnecting(manager, false);
        callback.onConnectFail(new DoorLockException(exception));
        DoorLockManager.getBleManager(manager).disconnect(device);
    }

    @Override
    public void onNotifySuccess() {
        BleLog.i("onNotifySuccess..........current thread id is: " + Thread.currentThread().getId() + " , at : " + DoorLockTimeUtil.getNowTime());
        BleLog.i("now do security authentication of doorlock....... " + "start at " + DoorLockTimeUtil.getNowTime());
        DoorLockDevice doorLockDevice = DoorLockManager.convertDevice(manager,device);
        // The device is registered here, before the key agreement runs, so it is already in the
        // map during that exchange and is keyed by its MAC.
        DoorLockManager.getDoorLockDeviceMap(manager).put(doorLockDevice.getMac(), doorLockDevice);
        // The agreement runs on DoorLockExecutor, not on the thread that delivered this callback.
        DoorLockExecutor.getInstance().execute(new NotifySecurityTask(NotifyCallback.this,doorLockDevice));
    }
}
