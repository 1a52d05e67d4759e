/*
 * Stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which this project
 * vendors under com.branoro.healthscale.library.inuker and which no registry here serves.
 * Written from the health-device code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.healthscale.library.inuker.connect.response;

import com.branoro.healthscale.library.inuker.model.BleGattProfile;

/**
 * Result of a connect: 0 with the discovered profile, or -1 with null.
 */
public interface BleConnectResponse {

    void onResponse(int code, BleGattProfile profile);
}
