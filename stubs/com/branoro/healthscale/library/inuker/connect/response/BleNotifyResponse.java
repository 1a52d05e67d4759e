/*
 * Stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which this project
 * vendors under com.branoro.healthscale.library.inuker and which no registry here serves.
 * Written from the health-device code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.healthscale.library.inuker.connect.response;

import java.util.UUID;

/**
 * Result of enabling notification (0 or -1), then every value the characteristic sends.
 */
public interface BleNotifyResponse {

    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
