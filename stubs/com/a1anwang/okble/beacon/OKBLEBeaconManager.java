/*
 * Stand-in for OKBLE's OKBLEBeaconManager (com.a1anwang:okble, jcenter only; not served here): scans
 * with the framework's BLE scanner (BluetoothLeScanner, or startLeScan before API 21) and reports
 * every iBeacon advertisement through OKBLEBeaconScanCallback on the main thread. Needs Bluetooth
 * on and the scan permissions.
 */
package com.a1anwang.okble.beacon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

@SuppressLint("MissingPermission")
public class OKBLEBeaconManager {
    public interface OKBLEBeaconScanCallback {
        void onScanBeacon(OKBLEBeacon beacon);
    }

    private final BluetoothAdapter adapter;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OKBLEBeaconScanCallback callback;
    private Object scanCallback;
    private BluetoothAdapter.LeScanCallback legacyCallback;

    public OKBLEBeaconManager(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public void setBeaconScanCallback(OKBLEBeaconScanCallback callback) {
        this.callback = callback;
    }

    private void report(byte[] record) {
        final OKBLEBeacon beacon = OKBLEBeacon.fromScanRecord(record);
        if (beacon == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onScanBeacon(beacon);
            }
        });
    }

    public void startScanBeacon() {
        if (adapter == null || !adapter.isEnabled() || scanCallback != null || legacyCallback != null) return;
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                startScan21();
            } else {
                legacyCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        report(scanRecord);
                    }
                };
                adapter.startLeScan(legacyCallback);
            }
        } catch (SecurityException e) {
            scanCallback = null;
            legacyCallback = null;
        }
    }

    @TargetApi(21)
    private void startScan21() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) return;
        ScanCallback callback21 = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (result.getScanRecord() != null) report(result.getScanRecord().getBytes());
            }
        };
        scanCallback = callback21;
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback21);
    }

    public void stopScan() {
        try {
            if (scanCallback != null && Build.VERSION.SDK_INT >= 21 && adapter != null) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) scanner.stopScan((ScanCallback) scanCallback);
            }
            if (legacyCallback != null && adapter != null) adapter.stopLeScan(legacyCallback);
        } catch (SecurityException | IllegalStateException ignored) {
        }
        scanCallback = null;
        legacyCallback = null;
    }
}
