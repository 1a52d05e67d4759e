/*
 * Extends the platform BluetoothGattCallback with four connection hooks: start, success with
 * device, GATT handle and state, failure with a DoorLockException, and disconnect flagged as
 * active or not.
 */
package com.branoro.doorlock.msmart.openapi.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;

/**
 * TargetApi only quiets lint for API 18 calls; it adds no runtime guard on older devices.
 */
@TargetApi(18)
public abstract class DoorLockGattCallback extends BluetoothGattCallback {
    public abstract void onConnectFail(DoorLockException e);

    public abstract void onConnectSuccess(DoorLockDevice doorLockDevice, BluetoothGatt bluetoothGatt, int state);

    public abstract void onDisConnected(boolean isActiveDisConnected, DoorLockDevice doorLockDevice, BluetoothGatt bluetoothGatt, int state);

    public abstract void onStartConnect();
}
