/*
 * Stand-in for the FastBle BLE library (package com.clj.fastble), which this project vendors
 * under com.branoro.doorlock.clj.fastble and which no registry here serves. Written from the
 * door-lock code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.doorlock.clj.fastble.callback;

import com.branoro.doorlock.clj.fastble.data.BleDevice;

/**
 * Scan for the first device the rule accepts, then connect to it. onScanFinished gets null when
 * none was seen before the scan timeout, and no connect follows.
 */
public abstract class BleScanAndConnectCallback extends BleGattCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanFinished(BleDevice scanResult);
}
