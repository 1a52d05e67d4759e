/*
 * Stand-in for the BluetoothKit BLE library (com.inuker.bluetooth.library), which this project
 * vendors under com.branoro.healthscale.library.inuker and which no registry here serves.
 * Written from the health-device code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.healthscale.library.inuker.search;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen in a search.
 */
public class SearchResult {

    public final BluetoothDevice device;
    public final int rssi;
    public final byte[] scanRecord;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return device != null ? device.getName() : null;
    }

    public String getAddress() {
        return device != null ? device.getAddress() : "";
    }

    @Override
    public String toString() {
        return "SearchResult{name=" + getName() + ", mac=" + getAddress() + ", rssi=" + rssi + '}';
    }
}
