/*
 * Raw scan result: the Bluetooth device, its signal strength, the advertisement bytes and a result
 * code.
 */
package com.branoro.msmartsdk.bluetooth.model;

import android.bluetooth.BluetoothDevice;

public class BleDeviceModel extends BaseBleModel {
    public BluetoothDevice device;
    public int rssi;
    /**
     * Advertisement payload as length-prefixed structures, which ScanMideaDeviceObserver walks to
     * find the manufacturer-specific block.
     */
    public byte[] scanRecord;
    /**
     * Zero marks a successful scan result; both scan observers route any other value to onError
     * instead of reading the device.
     */
    public int code;

    public int getCode() {
        return this.code;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public int getRssi() {
        return this.rssi;
    }

    public byte[] getScanRecord() {
        return this.scanRecord;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

}
