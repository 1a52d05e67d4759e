/*
 * Stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which this project
 * vendors under com.branoro.healthscale.library.inuker and which no registry here serves.
 * Written from the health-device code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.healthscale.library.inuker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The name and the discovered services of a connected device.
 */
public class BleGattProfile {

    private final String deviceName;
    private final List<BleGattService> services;

    public BleGattProfile(String deviceName, List<BleGattService> services) {
        this.deviceName = deviceName;
        this.services = services != null ? services : new ArrayList<BleGattService>();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<BleGattService> getServices() {
        return services;
    }
}
