/*
 * Acts as a process-wide Bluetooth LE hub that publishes every event to java.util.Observable
 * subscribers. Scanning uses the API 21+ BluetoothLeScanner or the older adapter LeScan API,
 * depending on SDK level, and each hit or failure becomes a BleDeviceModel. Connected devices are
 * kept per MAC in deviceMap. Each device gets a callback that turns received data, state changes
 * and write results into ReciverDataModel, StateModel and WriteDataModel objects tagged with that
 * MAC. Timed scans share one stop runnable on the handler. release() tears down the scan, the
 * devices, the adapter and the handler together.
 */
package com.branoro.msmartsdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.branoro.msmartsdk.bluetooth.callback.IBleStatusCallback;
import com.branoro.msmartsdk.bluetooth.model.BleDeviceModel;
import com.branoro.msmartsdk.bluetooth.model.ReciverDataModel;
import com.branoro.msmartsdk.bluetooth.model.StateModel;
import com.branoro.msmartsdk.bluetooth.model.WriteDataModel;
import com.branoro.msmartsdk.bluetooth.obsever.BaseObserver;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.UUID;

public class BleBluetoothManager extends Observable {

    /**
     * The same two service UUIDs appear twice: as ParcelUuid, the form ScanFilter takes, and as
     * plain UUID.
     */
    public static final ParcelUuid ff80ParcelUuid = ParcelUuid.fromString("0000FF80-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid ff90ParcelUuid = ParcelUuid.fromString("0000FF90-0000-1000-8000-00805F9B34FB");

    public static final UUID ff80Uuid = UUID.fromString("0000FF80-0000-1000-8000-00805F9B34FB");
    public static final UUID ff90Uuid = UUID.fromString("0000FF90-0000-1000-8000-00805F9B34FB");

    /**
     * Set by getInstance(); volatile so the unlocked first null check of the double-checked
     * locking sees a fully built object.
     */
    public static volatile BleBluetoothManager instance;

    /**
     * Holds one device object per MAC. An entry made by connect() is reused by later connect, read
     * and write calls until disConnect(mac, true) removes it.
     */
    public Map<String, BaseBleDevice> deviceMap = new HashMap<>();//key:mac

    public BluetoothAdapter bluetoothAdapter;

    public BluetoothLeScanner leScanner;

    public ScanCallback scanCallback;

    public BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * A no-arg Handler binds to the looper of the thread that first builds the singleton, so that
     * thread must have a looper. Timed scan stops and disConnect work run on it.
     */
    public Handler handler = new Handler();

    /**
     * Shared by every delayed scan overload. It is created once and removed before each repost, so
     * at most one timed stop is pending.
     */
    public Runnable stopScanRunnable;


    public BleBluetoothManager() {
        initAdapter();
    }

    private void initAdapter() {
        // Re-run from every status query because getBluetoothLeScanner() can return null while
        // Bluetooth is off. A later call, after the radio is on, can still obtain the scanner.
        if (bluetoothAdapter == null || leScanner == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter() is null on devices without Bluetooth
            if (bluetoothAdapter != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
        }

        initScanCallbacks();
    }

    private void initScanCallbacks() {
        // Only the callback kind matching the SDK level is built, and only once. The start and
        // stop methods test the same SDK condition to pick it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (scanCallback == null) {
                scanCallback = new ScanCallback() {
                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        super.onBatchScanResults(results);
                    }

                    @Override
                    public void onScanFailed(int errorCode) {
                        // A failed scan is stopped and reported as a BleDeviceModel that carries
                        // only the error code and no device, so observers tell failures from hits
                        // by code.
                        super.onScanFailed(errorCode);
                        LogUtils.e("xxx", errorCode + "");
                        stopScan();
                        BleDeviceModel bleDeviceModel = new BleDeviceModel();
                        bleDeviceModel.setCode(errorCode);
                        notifyObservers(bleDeviceModel);
                    }

                    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {

                        super.onScanResult(callbackType, result);
                        try {
                            // The catch covers a null device from getDevice(); a null name on its
                            // own just concatenates as text.
                            LogUtils.e("xxxx", result.getDevice().getName() + "//" + result.getDevice().getAddress());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        BleDeviceModel bleDeviceModel = new BleDeviceModel();
                        // Code 0 marks a real scan hit, unlike the error code sent from
                        // onScanFailed.
                        bleDeviceModel.setCode(0);
                        bleDeviceModel.setDevice(result.getDevice());
                        bleDeviceModel.setRssi(result.getRssi());
                        // Raw advertisement bytes, the same shape the pre-Lollipop callback passes
                        // as scanRecord.
                        bleDeviceModel.setScanRecord(result.getScanRecord().getBytes());
                        notifyObservers(bleDeviceModel);
                    }
                };
            }
        } else {
            if (leScanCallback == null) {
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        try {
                            LogUtils.e("xxxx", device.getName() + "//" + device.getAddress());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        BleDeviceModel bleDeviceModel = new BleDeviceModel();
                        bleDeviceModel.setCode(0);
                        bleDeviceModel.setDevice(device);
                        bleDeviceModel.setRssi(rssi);
                        bleDeviceModel.setScanRecord(scanRecord);
                        notifyObservers(bleDeviceModel);
                    }
                };
            }
        }
    }


    /**
     * The method is synchronized and also re-checks inside a class lock. The first call runs the
     * constructor, which fetches the adapter and scanner and builds the scan callbacks.
     */
    public static synchronized BleBluetoothManager getInstance() {
        if (null == instance) {
            synchronized (BleBluetoothManager.class) {
                if (null == instance) {
                    instance = new BleBluetoothManager();
                }
            }
        }
        return instance;
    }


    public boolean isSupportBle() {
        initAdapter();
        // Only checks that an adapter exists; it does not test whether the radio is on.
        return bluetoothAdapter != null;
    }

    public boolean isBleEnable() {
        initAdapter();
        return bluetoothAdapter != null ? bluetoothAdapter.isEnabled() : false;
    }

    public boolean bleEnable() {
        initAdapter();
        // enable() only asks the system to turn the radio on. Its result tells whether the request
        // started, and the radio comes up later.
        return bluetoothAdapter != null ? bluetoothAdapter.enable() : false;
    }

    @Override
    public void notifyObservers(Object data) {
        super.notifyObservers(data);
        setChanged();
    }

    public void registerObserver(BaseObserver observer) {
        addObserver(observer);
    }

    public void unRegisterObserver(BaseObserver observer) {
        deleteObserver(observer);
    }

    public void startScan() {
        // Clears every pending handler message, including a timed stop from an earlier delayed
        // scan and any queued disConnect work. It then stops the current scan so only one scan
        // runs.
        handler.removeCallbacksAndMessages(null);
        stopScan();
        // Returns with nothing started while Bluetooth is off, and no observer is told.
        if (!isBleEnable())
            return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner != null && scanCallback != null) {
                // No filters or settings are given, so every advertiser in range is reported
                // through scanCallback.
                leScanner.startScan(scanCallback);
            }
        } else {
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        }

    }

    /**
     * delay is in seconds: startScan(10) posts the stop 10 * 1000 = 10000 ms later. Zero or a
     * negative value scans until stopScan is called.
     */
    public void startScan(int delay) {
        startScan();
        if (delay > 0) {
            if (stopScanRunnable != null && handler != null) {
                handler.removeCallbacks(stopScanRunnable);
            }
            if (stopScanRunnable == null) {
                stopScanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                };
            }
            handler.postDelayed(stopScanRunnable, delay * 1000);
        }

    }

    /**
     * Same timed stop as startScan(int), wrapped around the service-filtered scan.
     */
    public void startScan(int delay, String filterSeviceUuidStr) {
        startScan(filterSeviceUuidStr);
        if (delay > 0) {
            if (stopScanRunnable != null && handler != null) {
                handler.removeCallbacks(stopScanRunnable);
            }
            if (stopScanRunnable == null) {
                stopScanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                };
            }
            handler.postDelayed(stopScanRunnable, delay * 1000);
        }
    }

    public void startScan(String filterSeviceUuidStr) {
        handler.removeCallbacksAndMessages(null);
        stopScan();
        if (!isBleEnable())
            return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner != null && scanCallback != null) {
                List<ScanFilter> mScanFilters = new ArrayList<>();
                // ParcelUuid.fromString throws IllegalArgumentException for text that is not a
                // UUID, so a bad filter string fails here.
                ScanFilter mScanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(filterSeviceUuidStr)).build();
                mScanFilters.add(mScanFilter);
                // Default settings, so the platform's default scan mode applies.
                ScanSettings.Builder builder = new ScanSettings.Builder();
                leScanner.startScan(mScanFilters, builder.build(), scanCallback);
            }
        } else {
            // Before Lollipop the filter string is not used, and every device is reported.
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        }
    }

    /*
     * scanMode取值：ScanSettings.SCAN_MODE_LOW_POWER(0)、SCAN_MODE_BALANCED(1)、SCAN_MODE_LOW_LATENCY(2)
     */
    public void startScan(int delay, int scanMode) {
        // Works like startScan() but passes an explicit scan mode and an empty filter list, so
        // nothing is filtered. The timed stop is armed inline below.
        handler.removeCallbacksAndMessages(null);
        stopScan();
        if (!isBleEnable())
            return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner != null && scanCallback != null) {
                List<ScanFilter> mScanFilters = new ArrayList<>();
                ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setScanMode(scanMode);
                leScanner.startScan(mScanFilters, builder.build(), scanCallback);
            }
        } else {
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        }
        if (delay > 0) {
            if (stopScanRunnable != null && handler != null) {
                handler.removeCallbacks(stopScanRunnable);
            }
            if (stopScanRunnable == null) {
                stopScanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                };
            }
            // Converts seconds to milliseconds, for example 5 becomes 5000.
            handler.postDelayed(stopScanRunnable, delay * 1000);
        }
    }

    /*
     * scanMode取值：ScanSettings.SCAN_MODE_LOW_POWER(0)、SCAN_MODE_BALANCED(1)、SCAN_MODE_LOW_LATENCY(2)
     */
    public void startScan(String filterSeviceUuidStr, int scanMode) {
        handler.removeCallbacksAndMessages(null);
        stopScan();
        if (!isBleEnable())
            return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner != null && scanCallback != null) {
                List<ScanFilter> mScanFilters = new ArrayList<>();
                // The same IllegalArgumentException applies here for a malformed UUID string.
                ScanFilter mScanFilter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(filterSeviceUuidStr)).build();
                mScanFilters.add(mScanFilter);

                ScanSettings.Builder builder = new ScanSettings.Builder();
                builder.setScanMode(scanMode);
                leScanner.startScan(mScanFilters, builder.build(), scanCallback);//开始搜索
            }
        } else {
            // The pre-Lollipop path ignores both the filter and scanMode.
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        }
    }
    /*
     * scanMode取值：ScanSettings.SCAN_MODE_LOW_POWER(0)、SCAN_MODE_BALANCED(1)、SCAN_MODE_LOW_LATENCY(2)
     */
    public void startScan(int delay, String filterSeviceUuidStr, int scanMode) {
        // Delegates the restart and the filtered scan, then arms the shared timed stop.
        startScan(filterSeviceUuidStr, scanMode);
        if (delay > 0) {
            if (stopScanRunnable != null && handler != null) {
                handler.removeCallbacks(stopScanRunnable);
            }
            if (stopScanRunnable == null) {
                stopScanRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                };
            }
            handler.postDelayed(stopScanRunnable, delay * 1000);
        }
    }

    /**
     * Does nothing while Bluetooth is off. Any pending timed stop stays queued;
     * stopScanWithClearTimeout also removes it.
     */
    public void stopScan() {
        if (!isBleEnable())
            return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner != null && scanCallback != null) {
                leScanner.stopScan(scanCallback);//停止扫描
            }
        } else {
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    public void stopScanWithClearTimeout() {
        if (!isBleEnable())
            return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner != null && scanCallback != null) {
                leScanner.stopScan(scanCallback);
            }
        } else {
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }

        // Reached only while Bluetooth is on, because the early return above skips it.
        handler.removeCallbacks(stopScanRunnable);
    }


    /**
     * Shortcut for the fixed-UUID device type, without auto-reconnect.
     */
    public synchronized BluetoothGatt connect(Context context, String macAddress) {
        return connect(context, macAddress, false);
    }


    /**
     * Returns null while Bluetooth is off. A MAC already in deviceMap reuses its existing device
     * and callback. Otherwise a MideaBleDevice with its own fixed UUIDs is created.
     */
    public synchronized BluetoothGatt connect(Context context, String macAddress, boolean isAutoReconnect) {
        if (!isBleEnable())
            return null;

        if (deviceMap.containsKey(macAddress)) {
            return deviceMap.get(macAddress).connect(context, bluetoothAdapter, isAutoReconnect, true);
        } else {
            // Each callback captures this macAddress, so every model it emits is tagged with the
            // device it came from.
            final MideaBleDevice device = new MideaBleDevice(macAddress, new IBleStatusCallback() {
                @Override
                public void onReciverData(String uuid, byte[] data) {
                    LogUtils.i("xxxx", "notify数据");
                    ReciverDataModel dataModel = new ReciverDataModel();
                    dataModel.setMac(macAddress);
                    dataModel.setData(data);
                    dataModel.setUuid(uuid);
                    notifyObservers(dataModel);
                }

                @Override
                public void onStateChange(BluetoothGatt bluetoothGatt, int status, int state) {

                    StateModel stateModel = new StateModel();
                    stateModel.setMac(macAddress);
                    stateModel.setState(state);
                    stateModel.setStatus(status);
                    notifyObservers(stateModel);
                }

                @Override
                public void onWriteDataNotify(String uuid, byte[] data, boolean success) {
                    LogUtils.i("xxxx", "notify写数据是否成功" + success);
                    WriteDataModel dataModel = new WriteDataModel();
                    dataModel.setMac(macAddress);
                    dataModel.setUuid(uuid);
                    dataModel.setData(data);
                    dataModel.setSuccess(success);
                    notifyObservers(dataModel);
                }
            });
            // Stored before connecting, so repeated connect calls for this MAC reuse the same
            // object.
            deviceMap.put(macAddress, device);
            return device.connect(context, bluetoothAdapter, isAutoReconnect, true);
        }
    }


    /**
     * The argument order differs from the overload it calls: here the MAC comes last.
     */
    public synchronized BluetoothGatt connect(Context context, @NonNull String uuidStrService, String uuidStrWrite, String uuidStrNotify, String macAddress) {
        return connect(context, macAddress, uuidStrService, uuidStrWrite, uuidStrNotify, false);
    }


    public synchronized BluetoothGatt connect(Context context, String macAddress, String uuidStrService, String uuidStrWrite, String uuidStrNotify, boolean isAutoReconnect) {
        if (!isBleEnable())
            return null;

        // For a MAC already known, the UUIDs passed in are ignored; the device keeps the ones it
        // was created with.
        if (deviceMap.containsKey(macAddress)) {
            return deviceMap.get(macAddress).connect(context, bluetoothAdapter, isAutoReconnect, true);
        } else {
            // A generic device that uses the caller's service, write and notify UUIDs.
            final BaseBleDevice device = new BaseBleDevice(macAddress, uuidStrService, uuidStrWrite, uuidStrNotify, new IBleStatusCallback() {
                @Override
                public void onReciverData(String uuid, byte[] data) {
                    LogUtils.i("xxxx", "notify数据");
                    ReciverDataModel dataModel = new ReciverDataModel();
                    dataModel.setMac(macAddress);
                    dataModel.setUuid(uuid);
                    dataModel.setData(data);
                    notifyObservers(dataModel);
                }

                @Override
                public void onStateChange(BluetoothGatt bluetoothGatt, int status, int state) {

                    StateModel stateModel = new StateModel();
                    stateModel.setMac(macAddress);
                    stateModel.setState(state);
                    stateModel.setStatus(status);
                    notifyObservers(stateModel);
                }

                @Override
                public void onWriteDataNotify(String uuid, byte[] data, boolean success) {
                    LogUtils.i("xxxx", "notify写数据是否成功" + success);
                    WriteDataModel dataModel = new WriteDataModel();
                    dataModel.setMac(macAddress);
                    dataModel.setUuid(uuid);
                    dataModel.setData(data);
                    dataModel.setSuccess(success);
                    notifyObservers(dataModel);
                }
            });
            deviceMap.put(macAddress, device);
            return device.connect(context, bluetoothAdapter, isAutoReconnect, true);
        }
    }

    public void disConnect(String macAddress) {
        disConnect(macAddress, true);
    }

    /**
     * With isRelease true the device is freed and dropped from deviceMap. With false it is only
     * disconnected and its entry stays, so a later connect reuses it.
     */
    public void disConnect(final String macAddress, final boolean isRelease) {
        LogUtils.d("xxxxdisConnect", macAddress);
        if (handler != null) {
            // The work is queued on the handler's thread, so it runs after this call returns. It
            // is discarded if a startScan call clears the handler's queue first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!deviceMap.containsKey(macAddress))
                        return;

                    if (isRelease) {
                        deviceMap.get(macAddress).release();
                        deviceMap.remove(macAddress);
                    } else
                        deviceMap.get(macAddress).disConnect();

                }
            });
        } else {
            // Direct path, used once release() has set handler to null.
            if (!deviceMap.containsKey(macAddress))
                return;

            if (isRelease) {
                deviceMap.get(macAddress).release();
                deviceMap.remove(macAddress);
            } else
                deviceMap.get(macAddress).disConnect();
        }
    }


    /**
     * true means only that a device for this MAC exists and the bytes were handed to it. Any write
     * result comes back through onWriteDataNotify as a WriteDataModel.
     */
    public boolean writeData(String macAddress, byte[] writeByteArray) {
        if (deviceMap.containsKey(macAddress)) {
            deviceMap.get(macAddress).writeData(writeByteArray);
            return true;
        }
        return false;
    }

    /**
     * Same return meaning as above, with an explicit service and write characteristic.
     */
    public boolean writeData(String macAddress, String uuidStrService, String uuidStrWrite, byte[] writeByteArray, boolean isWriteType) {
        if (deviceMap.containsKey(macAddress)) {
            deviceMap.get(macAddress).writeData(uuidStrService, uuidStrWrite, writeByteArray, isWriteType);
            return true;
        }
        return false;
    }

    /**
     * true means only that the request was passed on; no data read back is returned here.
     */
    public boolean readData(String macAddress, String uuidStrService, String uuidStrRead) {
        if (deviceMap.containsKey(macAddress)) {
            deviceMap.get(macAddress).readData(uuidStrService, uuidStrRead);
            return true;
        }
        return false;
    }

    public boolean readData(String macAddress) {
        if (deviceMap.containsKey(macAddress)) {
            deviceMap.get(macAddress).readData();
            return true;
        }
        return false;
    }

    /**
     * Stops the scan, releases every device in deviceMap, and drops the adapter, the changed flag,
     * the timed stop and the handler. The next initAdapter() call fetches the adapter again.
     */
    public void release() {
        stopScan();
        for (String key : deviceMap.keySet()) {
            BaseBleDevice device = deviceMap.get(key);
            if (device != null)
                device.release();
        }
        bluetoothAdapter = null;

        // With the flag cleared, the next notifyObservers call reaches no observer; it only
        // re-arms the flag.
        clearChanged();
        handler.removeCallbacks(stopScanRunnable);
        stopScanRunnable = null;
        handler = null;

    }
}
