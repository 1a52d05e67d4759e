/*
 * Stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which this project
 * vendors under com.branoro.healthscale.library.inuker and which no registry here serves.
 * Written from the health-device code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.healthscale.library.inuker.connect.listener;

/**
 * Link state of one device: STATUS_CONNECTED once its services are discovered,
 * STATUS_DISCONNECTED when it drops.
 */
public abstract class BleConnectStatusListener {

    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;

    public abstract void onConnectStatusChanged(String mac, int status);
}
