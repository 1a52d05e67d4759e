/*
 * Stand-in for the FastBle BLE library (package com.clj.fastble), which this project vendors
 * under com.branoro.doorlock.clj.fastble and which no registry here serves. Written from the
 * door-lock code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.doorlock.clj.fastble.callback;

import com.branoro.doorlock.clj.fastble.exception.BleException;

/**
 * Result of enabling notifications on one characteristic, then every value it sends.
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
