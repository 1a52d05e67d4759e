/*
 * Stand-in for OKBLE's OKBLEBeBeaconManager (com.a1anwang:okble, jcenter only; not served here): makes
 * the phone an iBeacon with the framework's BluetoothLeAdvertiser (API 21+, Bluetooth on, a chip that
 * can advertise) and tells OKBLEStartBeaconListener whether advertising started.
 */
package com.a1anwang.okble.beacon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;

@SuppressLint("MissingPermission")
public class OKBLEBeBeaconManager {
    public interface OKBLEStartBeaconListener {
        void onStartSuccess();

        void onStartFailure(String message);
    }

    private final BluetoothAdapter adapter;
    private OKBLEStartBeaconListener listener;
    private Object advertiseCallback;

    public OKBLEBeBeaconManager(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public void setOKBLEBeBeaconListener(OKBLEStartBeaconListener listener) {
        this.listener = listener;
    }

    public void startIBeacon(String uuid, int major, int minor) {
        if (Build.VERSION.SDK_INT < 21) {
            fail("Android 5.0 or later is needed to advertise");
        } else if (adapter == null || !adapter.isEnabled()) {
            fail("Bluetooth is off");
        } else {
            start21(uuid, major, minor);
        }
    }

    @TargetApi(21)
    private void start21(String uuid, int major, int minor) {
        BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            fail("this device cannot advertise");
            return;
        }
        byte[] data;
        try {
            data = OKBLEBeacon.manufacturerData(uuid, major, minor);
        } catch (IllegalArgumentException e) {
            fail(e.getMessage());
            return;
        }
        stop();
        AdvertiseCallback callback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                if (listener != null) listener.onStartSuccess();
            }

            @Override
            public void onStartFailure(int errorCode) {
                advertiseCallback = null;
                fail("advertising failed: " + errorCode);
            }
        };
        advertiseCallback = callback;
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .setTimeout(0)
                .build();
        AdvertiseData advertiseData = new AdvertiseData.Builder()
                .addManufacturerData(OKBLEBeacon.APPLE_COMPANY_ID, data)
                .build();
        try {
            advertiser.startAdvertising(settings, advertiseData, callback);
        } catch (SecurityException e) {
            advertiseCallback = null;
            fail("no permission to advertise");
        }
    }

    private void fail(String message) {
        if (listener != null) listener.onStartFailure(message);
    }

    public void stop() {
        if (advertiseCallback == null || Build.VERSION.SDK_INT < 21 || adapter == null) return;
        try {
            BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
            if (advertiser != null) advertiser.stopAdvertising((AdvertiseCallback) advertiseCallback);
        } catch (SecurityException | IllegalStateException ignored) {
        }
        advertiseCallback = null;
    }
}
