/*
 * Connection callback used after ScanAndConnectCallback finds its target. It reaches the manager
 * and the app callback through the scan callback it holds, and it cancels the pending
 * ConnectTimeoutTask when the link succeeds or fails. On success it passes the GATT to the
 * manager's notify-and-auth step. On disconnect it clears the busy flag, drops the device from the
 * manager's map and passes a converted device to the app.
 */
package com.branoro.doorlock.msmart;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.branoro.doorlock.clj.fastble.callback.BleGattCallback;
import com.branoro.doorlock.clj.fastble.data.BleDevice;
import com.branoro.doorlock.clj.fastble.exception.BleException;
import com.branoro.doorlock.clj.fastble.utils.BleLog;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.util.DoorLockTimeUtil;

/******
 * 扫描到目标设备后连接使用的Ble回调监听器
 *******/
public class ScanConnectGattCallback extends BleGattCallback {
    public final ScanAndConnectCallback scanCallback;

    public ScanConnectGattCallback(ScanAndConnectCallback scanAndConnectCallback) {
        scanCallback = scanAndConnectCallback;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onStartConnect() {
        BleLog.i("onStartConnect ");
        scanCallback.callback.onStartConnect();
    }

    @Override
    public void onConnectFail(BleException exception) {
        BleLog.i("onConnectFail " + exception);
        DoorLockManager.setConnecting(scanCallback.manager, false);
        // Clearing the handler removes the ConnectTimeoutTask, so the app does not get a second
        // failure later; it also drops any other task pending on mainHandler.
        DoorLockManager.getMainHandler(scanCallback.manager).removeCallbacksAndMessages(null);
        scanCallback.callback.onConnectFail(new DoorLockException(exception));
    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        BleLog.i("onConnectSuccess " + bleDevice + " , gatt : " + gatt + " , status : " + status);
        // The timeout is cancelled before the null check, so neither branch can be followed by a
        // timeout report.
        DoorLockManager.getMainHandler(scanCallback.manager).removeCallbacksAndMessages(null);
        if(bleDevice==null){
            DoorLockManager.setConnecting(scanCallback.manager, false);
            scanCallback.callback.onConnectFail(new DoorLockException(1001));
            return;
        }
        BleLog.i("doorLock device and service of bluetooth is connected successfully at : " + DoorLockTimeUtil.getNowTime());
        BleLog.i("and now doNotifyAndAuthAfterBleConnected.....");
        DoorLockManager.notifyAndAuth(scanCallback.manager,bleDevice, gatt,status,scanCallback.callback);
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device,
                               BluetoothGatt gatt, int status) {
        BleLog.i("onDisConnected  isActiveDisConnected : " + isActiveDisConnected +
                " , device : " + device + " , gatt : " + gatt + " , status : " + status);
        // The flag is cleared first, so a new connect can start while the app is still handling
        // this event.
        DoorLockManager.setConnecting(scanCallback.manager, false);
        if (device != null) {
            DoorLockManager.getBleManager(scanCallback.manager)
                    .removeConnectGattCallback(device);
            DoorLockManager.getDoorLockDeviceMap(scanCallback.manager)
                    .remove(device.getMac());
        }
        // device may be null here; the hook then gets a null MAC, and convertDevice gives the app
        // null.
        DoorLockManager.onDeviceDisconnectedStatic(scanCallback.manager, device != null ? device.getMac() : null);
        scanCallback.callback.onDisConnected(isActiveDisConnected,
                DoorLockManager.convertDevice(scanCallback.manager,device),gatt,status);
    }
}
