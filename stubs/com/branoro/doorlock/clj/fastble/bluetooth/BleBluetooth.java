/*
 * Stand-in for the FastBle BLE library (package com.clj.fastble), which this project vendors
 * under com.branoro.doorlock.clj.fastble and which no registry here serves. Written from the
 * door-lock code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.doorlock.clj.fastble.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.branoro.doorlock.clj.fastble.callback.BleGattCallback;
import com.branoro.doorlock.clj.fastble.callback.BleNotifyCallback;
import com.branoro.doorlock.clj.fastble.callback.BleRssiCallback;
import com.branoro.doorlock.clj.fastble.data.BleDevice;
import com.branoro.doorlock.clj.fastble.exception.BleException;
import com.branoro.doorlock.clj.fastble.utils.BleLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One GATT link: connects, discovers the services, enables notifications and reads the RSSI on
 * the framework's BluetoothGatt. Every result is handed to the callbacks on the main thread.
 */
public class BleBluetooth {

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private enum State { IDLE, CONNECTING, CONNECTED, DISCONNECTED }

    private final BleDevice bleDevice;
    private final MultipleBluetoothController controller;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();
    private final Map<String, Runnable> notifyTimeouts = new HashMap<>();
    private BleGattCallback gattCallback;
    private BleRssiCallback rssiCallback;
    private Runnable rssiTimeout;
    private BluetoothGatt bluetoothGatt;
    private volatile State state = State.IDLE;
    private boolean activeDisconnect;

    public BleBluetooth(BleDevice bleDevice, MultipleBluetoothController controller) {
        this.bleDevice = bleDevice;
        this.controller = controller;
    }

    public BleDevice getDevice() {
        return bleDevice;
    }

    public String getKey() {
        return bleDevice.getMac();
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    public synchronized void removeConnectGattCallback() {
        gattCallback = null;
    }

    /**
     * This stub makes a single connect attempt with no connect timeout, so it waits for the
     * framework's callback however long that takes; FastBle's own link can retry a failed connect
     * a set number of times and reports a failure when its connect timeout runs out.
     */
    public synchronized BluetoothGatt connect(Context context, boolean autoConnect, BleGattCallback callback) {
        gattCallback = callback;
        activeDisconnect = false;
        state = State.CONNECTING;
        if (callback != null)
            callback.onStartConnect();
        BluetoothDevice device = bleDevice.getDevice();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = device.connectGatt(context, autoConnect, coreGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = device.connectGatt(context, autoConnect, coreGattCallback);
        }
        if (bluetoothGatt == null) {
            state = State.DISCONNECTED;
            controller.removeBleBluetooth(this);
            if (callback != null)
                callback.onConnectFail(BleException.other("GATT connect exception occurred!"));
        }
        return bluetoothGatt;
    }

    public synchronized void disconnect() {
        activeDisconnect = true;
        if (bluetoothGatt != null)
            bluetoothGatt.disconnect();
    }

    public synchronized void destroy() {
        state = State.DISCONNECTED;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mainHandler.removeCallbacksAndMessages(null);
        notifyCallbacks.clear();
        notifyTimeouts.clear();
        gattCallback = null;
        rssiCallback = null;
    }

    /**
     * Enables notification (or indication, when the characteristic only indicates) and writes
     * the client configuration descriptor; the descriptor write reply gives the result.
     */
    public void enableNotify(String uuidService, String uuidNotify, final BleNotifyCallback callback, long timeout) {
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(uuidService));
        final BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(UUID.fromString(uuidNotify));
        if (characteristic == null) {
            postNotifyFailure(callback, BleException.other("this characteristic not support notify!"));
            return;
        }
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            postNotifyFailure(callback, BleException.other("gatt setCharacteristicNotification fail"));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            postNotifyFailure(callback, BleException.other("descriptor equals null"));
            return;
        }
        final String key = characteristic.getUuid().toString().toLowerCase();
        synchronized (this) {
            notifyCallbacks.put(key, callback);
            Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    synchronized (BleBluetooth.this) {
                        notifyTimeouts.remove(key);
                    }
                    callback.onNotifyFailure(BleException.timeout());
                }
            };
            notifyTimeouts.put(key, timeoutTask);
            mainHandler.postDelayed(timeoutTask, timeout);
        }
        boolean indicateOnly = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        descriptor.setValue(indicateOnly ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            cancelNotifyTimeout(key);
            postNotifyFailure(callback, BleException.other("gatt writeDescriptor fail"));
        }
    }

    public void readRssi(final BleRssiCallback callback, long timeout) {
        synchronized (this) {
            rssiCallback = callback;
            if (rssiTimeout != null)
                mainHandler.removeCallbacks(rssiTimeout);
            rssiTimeout = new Runnable() {
                @Override
                public void run() {
                    synchronized (BleBluetooth.this) {
                        if (rssiCallback != callback)
                            return;
                        rssiCallback = null;
                    }
                    callback.onRssiFailure(BleException.timeout());
                }
            };
            mainHandler.postDelayed(rssiTimeout, timeout);
        }
        if (bluetoothGatt == null || !bluetoothGatt.readRemoteRssi()) {
            synchronized (this) {
                mainHandler.removeCallbacks(rssiTimeout);
                rssiCallback = null;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRssiFailure(BleException.other("gatt readRemoteRssi fail"));
                }
            });
        }
    }

    private void postNotifyFailure(final BleNotifyCallback callback, final BleException exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onNotifyFailure(exception);
            }
        });
    }

    private synchronized boolean cancelNotifyTimeout(String key) {
        Runnable task = notifyTimeouts.remove(key);
        if (task != null)
            mainHandler.removeCallbacks(task);
        return task != null;
    }

    private synchronized BleGattCallback gattCallback() {
        return gattCallback;
    }

    private final BluetoothGattCallback coreGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            BleLog.i("onConnectionStateChange " + bleDevice.getMac() + " status: " + status + " newState: " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                bluetoothGatt = gatt;
                if (!gatt.discoverServices()) {
                    failConnect(gatt, status, "GATT discover services exception occurred!");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                final State before = state;
                state = State.DISCONNECTED;
                controller.removeBleBluetooth(BleBluetooth.this);
                gatt.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BleGattCallback callback = gattCallback();
                        if (callback == null)
                            return;
                        if (before == State.CONNECTING) {
                            callback.onConnectFail(BleException.gatt(status));
                        } else if (before == State.CONNECTED) {
                            callback.onDisConnected(activeDisconnect, bleDevice, gatt, status);
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failConnect(gatt, status, "GATT discover services failed, status: " + status);
                return;
            }
            state = State.CONNECTED;
            bluetoothGatt = gatt;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleGattCallback callback = gattCallback();
                    if (callback != null)
                        callback.onConnectSuccess(bleDevice, gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            final BleNotifyCallback notifyCallback;
            synchronized (BleBluetooth.this) {
                notifyCallback = notifyCallbacks.get(characteristic.getUuid().toString().toLowerCase());
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleGattCallback callback = gattCallback();
                    if (callback != null)
                        callback.onCharacteristicChanged(gatt, characteristic);
                    if (notifyCallback != null)
                        notifyCallback.onCharacteristicChanged(value);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            String key = descriptor.getCharacteristic().getUuid().toString().toLowerCase();
            if (!CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid()) || !cancelNotifyTimeout(key))
                return;
            final BleNotifyCallback notifyCallback;
            synchronized (BleBluetooth.this) {
                notifyCallback = notifyCallbacks.get(key);
            }
            if (notifyCallback == null)
                return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        notifyCallback.onNotifySuccess();
                    } else {
                        notifyCallback.onNotifyFailure(BleException.gatt(status));
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, final int status) {
            final BleRssiCallback callback;
            synchronized (BleBluetooth.this) {
                callback = rssiCallback;
                rssiCallback = null;
                if (rssiTimeout != null)
                    mainHandler.removeCallbacks(rssiTimeout);
            }
            if (callback == null)
                return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        callback.onRssiSuccess(rssi);
                    } else {
                        callback.onRssiFailure(BleException.gatt(status));
                    }
                }
            });
        }
    };

    private void failConnect(final BluetoothGatt gatt, final int status, final String message) {
        state = State.DISCONNECTED;
        controller.removeBleBluetooth(this);
        gatt.disconnect();
        gatt.close();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BleGattCallback callback = gattCallback();
                if (callback != null)
                    callback.onConnectFail(BleException.other(message));
            }
        });
    }
}
