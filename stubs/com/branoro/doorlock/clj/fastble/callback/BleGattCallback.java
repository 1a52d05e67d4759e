/*
 * Stand-in for the FastBle BLE library (package com.clj.fastble), which this project vendors
 * under com.branoro.doorlock.clj.fastble and which no registry here serves. Written from the
 * door-lock code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.doorlock.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.branoro.doorlock.clj.fastble.data.BleDevice;
import com.branoro.doorlock.clj.fastble.exception.BleException;

/**
 * Connection events of one link, delivered on the main thread.
 */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleException exception);

    /**
     * The link is up and its services are discovered.
     */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /**
     * @param isActiveDisConnected true when the link was closed through BleManager.disconnect
     */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);

    /**
     * Every notification of the link, before it goes to the characteristic's notify callback.
     */
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }
}
