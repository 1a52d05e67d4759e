/*
 * Declares the listener for a Bluetooth scan and connection lifecycle: search start, each found
 * device, search stop, connect attempt, success, failure and disconnection.
 */
package com.branoro.healthscale.bluetooth.callback;

import com.branoro.healthscale.bluetooth.bean.BluetoothInfo;

public interface BluetoothCallback {
    void onSearchStarted();

    void onDeviceFounded(BluetoothInfo device);

    void onSearchStopped();

    void onStartConnect(BluetoothInfo device);

    void onConnectSuccess(BluetoothInfo device);

    void onConnectFail(BluetoothInfo device);

    void onDeviceDisConnected();
}
