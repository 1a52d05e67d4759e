/*
 * Stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which this project
 * vendors under com.branoro.healthscale.library.inuker and which no registry here serves.
 * Written from the health-device code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.healthscale.library.inuker.connect.response;

/**
 * Result of one request: BluetoothClient.REQUEST_SUCCESS (0) or REQUEST_FAILED (-1).
 */
public interface BleWriteResponse {

    void onResponse(int code);
}
