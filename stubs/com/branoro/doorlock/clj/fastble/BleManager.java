/*
 * Stand-in for the FastBle BLE library (package com.clj.fastble), which this project vendors
 * under com.branoro.doorlock.clj.fastble and which no registry here serves. Written from the
 * door-lock code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.doorlock.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.branoro.doorlock.clj.fastble.bluetooth.BleBluetooth;
import com.branoro.doorlock.clj.fastble.bluetooth.MultipleBluetoothController;
import com.branoro.doorlock.clj.fastble.callback.BleGattCallback;
import com.branoro.doorlock.clj.fastble.callback.BleNotifyCallback;
import com.branoro.doorlock.clj.fastble.callback.BleRssiCallback;
import com.branoro.doorlock.clj.fastble.callback.BleScanAndConnectCallback;
import com.branoro.doorlock.clj.fastble.callback.BleScanCallback;
import com.branoro.doorlock.clj.fastble.data.BleDevice;
import com.branoro.doorlock.clj.fastble.exception.BleException;
import com.branoro.doorlock.clj.fastble.scan.BleScanRuleConfig;
import com.branoro.doorlock.clj.fastble.utils.BleLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The BLE layer of the door lock on the framework's BluetoothAdapter: one scan at a time under
 * the current scan rule, and up to maxConnectCount GATT links (BleBluetooth), each reporting on
 * the main thread.
 */
public class BleManager {

    private static final int DEFAULT_MAX_MULTIPLE_DEVICE = 7;
    private static final int DEFAULT_OPERATE_TIME = 5000;

    private Context context;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private MultipleBluetoothController multipleBluetoothController = new MultipleBluetoothController();
    private int maxConnectCount = DEFAULT_MAX_MULTIPLE_DEVICE;
    private int operateTimeout = DEFAULT_OPERATE_TIME;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Scan currentScan;

    private static final BleManager INSTANCE = new BleManager();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public BleManager enableLog(boolean enable) {
        BleLog.isPrint = enable;
        return this;
    }

    public BleManager setMaxConnectCount(int count) {
        this.maxConnectCount = count;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        this.operateTimeout = timeout;
        return this;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public void initScanRule(BleScanRuleConfig config) {
        this.scanRuleConfig = config;
    }

    public BleScanRuleConfig getScanRuleConfig() {
        return scanRuleConfig;
    }

    public MultipleBluetoothController getMultipleBluetoothController() {
        return multipleBluetoothController;
    }

    public BleBluetooth getBleBluetooth(BleDevice bleDevice) {
        return multipleBluetoothController.getBleBluetooth(bleDevice);
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Scans under the current rule until its timeout or cancelScan.
     */
    public void scan(final BleScanCallback callback) {
        // A null callback is quietly ignored here and in the other calls below; FastBle throws
        // IllegalArgumentException for a null callback instead.
        if (callback == null)
            return;
        startScan(new Scan(scanRuleConfig, false) {
            @Override
            void onStarted(boolean success) {
                callback.onScanStarted(success);
            }

            @Override
            void onLeScan(BleDevice device) {
                callback.onLeScan(device);
            }

            @Override
            void onScanning(BleDevice device) {
                callback.onScanning(device);
            }

            @Override
            void onFinished(List<BleDevice> devices) {
                callback.onScanFinished(devices);
            }
        });
    }

    /**
     * Scans under the current rule for the first device it accepts, then connects to it with the
     * rule's autoConnect flag.
     */
    public void scanAndConnect(final BleScanAndConnectCallback callback) {
        if (callback == null)
            return;
        final BleScanRuleConfig rule = scanRuleConfig;
        startScan(new Scan(rule, true) {
            @Override
            void onStarted(boolean success) {
                callback.onScanStarted(success);
            }

            @Override
            void onFinished(List<BleDevice> devices) {
                BleDevice found = devices.isEmpty() ? null : devices.get(0);
                callback.onScanFinished(found);
                if (found != null)
                    connect(found, rule.isAutoConnect(), callback);
            }
        });
    }

    public void cancelScan() {
        Scan scan;
        synchronized (this) {
            scan = currentScan;
        }
        if (scan != null)
            scan.stop();
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        // This always connects with autoConnect false; FastBle's public connect takes the flag
        // from the current scan rule, as scanAndConnect does here.
        return connect(bleDevice, false, callback);
    }

    private BluetoothGatt connect(BleDevice bleDevice, boolean autoConnect, BleGattCallback callback) {
        if (callback == null)
            return null;
        if (!isBlueEnable()) {
            callback.onConnectFail(BleException.other("Bluetooth not enable!"));
            return null;
        }
        if (bleDevice == null || bleDevice.getDevice() == null) {
            callback.onConnectFail(BleException.other("Not Found Device Exception Occurred!"));
            return null;
        }
        BleBluetooth old = multipleBluetoothController.getBleBluetooth(bleDevice);
        if (old != null) {
            multipleBluetoothController.removeBleBluetooth(old);
            old.destroy();
        }
        // When the limit is reached, this stub refuses the new link with onConnectFail; FastBle
        // keeps its links in a least-recently-used map that disconnects and drops the oldest one
        // to make room.
        if (multipleBluetoothController.size() >= maxConnectCount) {
            callback.onConnectFail(BleException.other("Maximum number of connections exceeded"));
            return null;
        }
        BleBluetooth bleBluetooth = new BleBluetooth(bleDevice, multipleBluetoothController);
        multipleBluetoothController.addBleBluetooth(bleBluetooth);
        return bleBluetooth.connect(context, autoConnect, callback);
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        if (callback == null)
            return;
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        if (bleBluetooth == null) {
            callback.onNotifyFailure(BleException.other("This device not connect!"));
            return;
        }
        bleBluetooth.enableNotify(uuidService, uuidNotify, callback, operateTimeout);
    }

    public void readRssi(BleDevice bleDevice, BleRssiCallback callback) {
        if (callback == null)
            return;
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        if (bleBluetooth == null) {
            callback.onRssiFailure(BleException.other("This device is not connected!"));
            return;
        }
        bleBluetooth.readRssi(callback, operateTimeout);
    }

    public boolean isConnected(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        return bleBluetooth != null && bleBluetooth.isConnected();
    }

    public List<BleDevice> getAllConnectedDevice() {
        return multipleBluetoothController.getDeviceList();
    }

    public void removeConnectGattCallback(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        if (bleBluetooth != null)
            bleBluetooth.removeConnectGattCallback();
    }

    public void disconnect(BleDevice bleDevice) {
        BleBluetooth bleBluetooth = getBleBluetooth(bleDevice);
        if (bleBluetooth != null)
            bleBluetooth.disconnect();
    }

    public void disconnectAllDevice() {
        multipleBluetoothController.disconnectAllDevice();
    }

    public void destroy() {
        cancelScan();
        multipleBluetoothController.destroy();
    }

    private void startScan(Scan scan) {
        synchronized (this) {
            // With Bluetooth off, this stub also reports onScanFinished with an empty list (for
            // scanAndConnect, a null device) after onScanStarted(false); FastBle only reports the
            // failed start. While another scan runs, both give just onScanStarted(false).
            if (currentScan != null || !isBlueEnable()) {
                scan.onStarted(false);
                if (currentScan == null)
                    scan.onFinished(new ArrayList<BleDevice>());
                return;
            }
            currentScan = scan;
        }
        scan.start();
    }

    /**
     * One run of the adapter's LE scan with its own results, ended by the rule's timeout, by
     * stop(), or (for scanAndConnect, or a rule naming one MAC) by the first accepted device.
     */
    private abstract class Scan implements BluetoothAdapter.LeScanCallback {
        final BluetoothAdapter bluetoothAdapter = adapter();
        final BleScanRuleConfig rule;
        final boolean firstOnly;
        final Map<String, BleDevice> results = new LinkedHashMap<>();
        boolean finished;
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                stop();
            }
        };

        Scan(BleScanRuleConfig rule, boolean firstOnly) {
            this.rule = rule != null ? rule : new BleScanRuleConfig.Builder().build();
            boolean singleMac = this.rule.getDeviceMac() != null && this.rule.getDeviceMac().length() > 0;
            this.firstOnly = firstOnly || singleMac;
        }

        void onStarted(boolean success) {
        }

        void onLeScan(BleDevice device) {
        }

        void onScanning(BleDevice device) {
        }

        abstract void onFinished(List<BleDevice> devices);

        void start() {
            List<UUID> uuids = new ArrayList<>();
            if (rule.getServiceUuids() != null) {
                for (UUID uuid : rule.getServiceUuids()) {
                    if (uuid != null)
                        uuids.add(uuid);
                }
            }
            boolean success = uuids.isEmpty() ? bluetoothAdapter.startLeScan(this)
                    : bluetoothAdapter.startLeScan(uuids.toArray(new UUID[0]), this);
            onStarted(success);
            if (!success) {
                synchronized (BleManager.this) {
                    finished = true;
                    currentScan = null;
                }
                onFinished(new ArrayList<BleDevice>());
                return;
            }
            // A timeout of zero or less falls back to the default scan time here; in FastBle such
            // a timeout means the scan runs until cancelScan.
            long timeout = rule.getScanTimeOut() > 0 ? rule.getScanTimeOut() : BleScanRuleConfig.DEFAULT_SCAN_TIME;
            mainHandler.postDelayed(timeoutTask, timeout);
        }

        void stop() {
            final List<BleDevice> devices;
            synchronized (BleManager.this) {
                if (finished)
                    return;
                finished = true;
                if (currentScan == this)
                    currentScan = null;
                devices = new ArrayList<>(results.values());
            }
            mainHandler.removeCallbacks(timeoutTask);
            bluetoothAdapter.stopLeScan(this);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onFinished(devices);
                }
            });
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null)
                return;
            final BleDevice bleDevice = new BleDevice(device, rssi, scanRecord, SystemClock.elapsedRealtimeNanos());
            if (!rule.accept(bleDevice.getName(), bleDevice.getMac()))
                return;
            final boolean isNew;
            synchronized (BleManager.this) {
                if (finished)
                    return;
                isNew = !results.containsKey(bleDevice.getMac());
                if (isNew)
                    results.put(bleDevice.getMac(), bleDevice);
            }
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onLeScan(bleDevice);
                    if (isNew)
                        onScanning(bleDevice);
                }
            });
            if (isNew && firstOnly)
                stop();
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
