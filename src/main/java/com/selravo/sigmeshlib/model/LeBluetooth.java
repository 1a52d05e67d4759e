/*
 * Wraps Android BLE scanning and non-connectable legacy advertising behind a lazily created shared
 * instance. Scan results and start, stop and failure events go to one LeBluetoothCallBack, and
 * source addresses parsed from scan records go to one OnSrcAddressReceiveListener. The adapter
 * must first be obtained with getBlueAdapter(context), because startScan and startAdvertising
 * return without action while it is null. Advertising encodes an AdvPacket into manufacturer data
 * whose id is built from the packet's address and key. On API 26+ it sends that data through an
 * advertising set with a single reusable callback, and below that through startAdvertising with
 * advertiseCallback. The scanning flag and the set callback's started flag stop repeated start
 * calls from starting a second scan or set.
 */
package com.selravo.sigmeshlib.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.selravo.sigmeshlib.model.command.AdvPacket;
import com.selravo.sigmeshlib.model.utils.ByteUtils2;
import com.selravo.sigmeshlib.model.utils.SrcAddressParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LeBluetooth {

    public final static String TAG = "LeBluetooth";
    /**
     * Created on the first getInstance call and shared afterwards; constructing LeBluetooth
     * directly yields a separate object with its own adapter and callbacks.
     */
    public static LeBluetooth instance;
    /**
     * Receives scan, advertising and failure events; every call site checks it for null, so
     * leaving it unset just drops those events.
     */
    public LeBluetoothCallBack callBack;
    public OnSrcAddressReceiveListener srcAddressListener;

    public BluetoothAdapter adapter;
    public BluetoothLeScanner scanner;
    /**
     * The same callback object is passed to startScan and stopScan, which is how stopScan names
     * the scan to end.
     */
    public ScanCallback scanCallback = new LeScanCallback();
    public BluetoothLeAdvertiser advertiser;
    /**
     * Sent through onScanFail when the adapter yields no advertiser.
     */
    public final int advertiseErrorCode = 7;
    /**
     * Set true only after scanner.startScan returns, and false in stopScan or when no scanner
     * exists; startScan reads it to skip a second start.
     */
    public boolean scanning = false;


    /**
     * On API 26+ registers the single advertising-set callback at index 0, which startAdvertising
     * and stopAdvertising look up with get(0); below 26 the list stays empty and is not read here.
     */
    public LeBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            advertisingSetCallbacks.add(new LeBluetoothAdvertisingSetCallback());
        }
    }


    /**
     * The outer null check skips locking once the instance exists; the second check inside the
     * lock keeps two racing threads from each creating one.
     */
    public static LeBluetooth getInstance() {

        if (instance == null) {
            synchronized (LeBluetooth.class) {
                if (instance == null) {
                    synchronized (LeBluetooth.class) {
                        instance = new LeBluetooth();
                    }
                }
            }
        }
        return instance;
    }


    /**
     * Puts the whole encoded packet under a single manufacturer id and leaves the device name out
     * of the advertisement.
     */
    public AdvertiseData buildAdvertiseData(int manufacturerId, byte[] advPacket) {
        return new AdvertiseData.Builder()
                .addManufacturerData(manufacturerId, advPacket)
                .setIncludeDeviceName(false).build();
    }

    /**
     * Concatenates the hex text of key[1] and then of flag and parses it as base 16, so key[1]
     * gives the leading digits. startAdvertising passes the two-byte packet address as key, making
     * key[1] the address low byte, and the encode key as flag; key needs at least two bytes.
     */
    public AdvertiseData buildAdvertiseDataFromKey(int flag, byte[] key, byte[] advPacket) {
        int keyHexString = Integer.parseInt(ByteUtils2.toHexString(key[1]) + ByteUtils2.toHexString((byte) flag), 16);
        return buildAdvertiseData(keyHexString, advPacket);
    }

    /**
     * Called only on the pre-API-26 path; each call also renames the local adapter to SigControl
     * as a side effect.
     */
    public AdvertiseSettings createAdvertiseSettings(int timeOut) {
        adapter.setName("SigControl");
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY) //广播模式:低延迟
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH) //发射功率级别:极高
                .setConnectable(false) //能否连接,广播分为可连接广播和不可连接广播
                .setTimeout(timeOut)
                .build(); //设置广播的最长时间,0 的话则是持续广播，最大180s
        Log.i(TAG, "is Advertise Connectable " + settings.isConnectable());
        return settings;
    }


    /**
     * onScanFail receives both platform scan error codes and the local values 4 (no scanner) and
     * advertiseErrorCode (no advertiser).
     */
    public interface LeBluetoothCallBack {
        void onLeScan(BluetoothDevice device, int rssi, byte[] bytes);

        /**
         * 搜索失败
         *
         * @param errorCode 错误码
         */
        void onScanFail(int errorCode);

        void onAdvStart();

        void onScanStart();

        void onScanStop();

        void onAdvFail(int errorCode);
    }

    /**
     * Called only when SrcAddressParser returns an address for a scan record; records without one
     * produce no call.
     */
    public interface OnSrcAddressReceiveListener {
        void onSrcAddressRecv(byte[] srcAddress);
    }


    public void setCallBack(LeBluetoothCallBack callBack) {
        this.callBack = callBack;
    }

    public void setSrcAddressListener(OnSrcAddressReceiveListener listener) {
        this.srcAddressListener = listener;
    }


    /**
     * BLE
     * LE传统广播能力
     *
     * @param packet
     */
    public synchronized void startAdvertising(AdvPacket packet) {
        // With no adapter the call does nothing and sends no callback.
        if (adapter != null) {
            // Fetched again on every call and kept in the field so stopAdvertising stops through
            // the same advertiser.
            advertiser = adapter.getBluetoothLeAdvertiser();
            if (advertiser == null) {
                if (callBack != null) {
                    callBack.onScanFail(advertiseErrorCode);
                }
                return;
            }
            // encode() runs here, so the packet bytes are rebuilt from its params on every
            // advertising attempt.
            AdvertiseData advertiseData = buildAdvertiseDataFromKey(
                    packet.getEncodeKey(), packet.getAddress(), packet.encode());
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // While the set is started the call is skipped, so new packet data is not sent
                    // until stopAdvertising runs and onAdvertisingSetStopped clears started.
                    if (!advertisingSetCallbacks.get(0).started.get()) {
                        // Duration and max event count of 0 mean no limit; no scan response or
                        // periodic data is given.
                        advertiser.startAdvertisingSet(createAdvertisingSetParameters(),
                                advertiseData, null, null, null, 0, 0, advertisingSetCallbacks.get(0));
                    }
                } else {
                    // A timeout of 0 keeps the legacy advertisement running until stopAdvertising.
                    advertiser.startAdvertising(createAdvertiseSettings(0), advertiseData, advertiseCallback);
                }
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }

        }
    }


    /**
     * Needs the adapter from getBlueAdapter and an enabled radio; if either is missing it returns
     * without any callback.
     */
    public void startScan() {
        if (isScanning()) {
            return;
        }
        if (!isBluetoothEnabled()) {
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        // Without a scanner no scan starts: scanning is cleared and code 4 goes to onScanFail.
        if (scanner == null) {
            synchronized (this) {
                scanning = false;
            }
            if (callBack != null) {
                callBack.onScanFail(4);
            }
        } else {
            // scanning is set only after this platform call returns, so an exception thrown here
            // leaves it false.
            scanner.startScan(scanCallback);
            synchronized (this) {
                scanning = true;
            }
            if (callBack != null) {
                callBack.onScanStart();
            }
        }
    }


    /**
     * Does nothing unless a scan is recorded as started. An exception from the platform stop is
     * printed, but the flag is still cleared and onScanStop still sent, so scanning cannot stay
     * true after a failed stop.
     */
    public void stopScan() {
        synchronized (this) {
            synchronized (this) {
                if (!scanning) {
                    return;
                }
            }
            try {
                if (scanner != null) {
                    scanner.stopScan(scanCallback);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (this) {
                scanning = false;
            }
            if (callBack != null) {
                callBack.onScanStop();
            }
        }
    }


    /**
     * Returns if startAdvertising never obtained an advertiser. On API 26+ the set's started flag
     * is cleared later by onAdvertisingSetStopped, not here.
     */
    public synchronized void stopAdvertising() {
        if (advertiser == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            advertiser.stopAdvertisingSet(advertisingSetCallbacks.get(0));
        } else {
            advertiser.stopAdvertising(advertiseCallback);
        }
    }


    /**
     * Used only by the pre-API-26 path; start results are forwarded to callBack as onAdvFail or
     * onAdvStart.
     */
    public AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);

            if (callBack != null) callBack.onAdvFail(errorCode);

        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            if (callBack != null) callBack.onAdvStart();
            //成功开启广播
        }
    };
    public ArrayList<LeBluetoothAdvertisingSetCallback> advertisingSetCallbacks = new ArrayList<LeBluetoothAdvertisingSetCallback>();

    /**
     * Legacy, non-connectable and non-scannable, matching the settings used on the older path.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public AdvertisingSetParameters createAdvertisingSetParameters() {

        AdvertisingSetParameters.Builder builder = new AdvertisingSetParameters.Builder()
                .setConnectable(false)
                .setScannable(false)
                .setLegacyMode(true);
        return builder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public class LeBluetoothAdvertisingSetCallback extends AdvertisingSetCallback {

        /**
         * Set by onAdvertisingSetStarted and cleared by onAdvertisingSetStopped; startAdvertising
         * reads it so the same set is not started twice.
         */
        public AtomicBoolean started = new AtomicBoolean(false);

        @Override
        public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
            super.onAdvertisingSetStarted(advertisingSet, txPower, status);

            // status is not checked, so started becomes true and onAdvStart is sent for every
            // status value.
            started.set(true);
            // Copies the outer field to a local so the null check and the call use the same
            // reference.
            LeBluetoothCallBack callBack = LeBluetooth.this.callBack;
            if (callBack != null) {
                callBack.onAdvStart();
            }
        }

        @Override
        public void onAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
            super.onAdvertisingDataSet(advertisingSet, status);
        }

        @Override
        public void onScanResponseDataSet(AdvertisingSet advertisingSet, int status) {
            super.onScanResponseDataSet(advertisingSet, status);
        }

        @Override
        public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
            super.onAdvertisingSetStopped(advertisingSet);

            started.set(false);
        }
    }


    public class LeScanCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // scanRecord stays null when the result has no record, and that null is passed both to
            // onLeScan and to SrcAddressParser.parse.
            byte[] scanRecord = null;
            if (result.getScanRecord() != null) {
                scanRecord = result.getScanRecord().getBytes();
            }
            Log.i(TAG, "onScanResult: "
                    + "DeviceName " + result.getDevice().getName()
                    + " scanRecord " + Arrays.toString(scanRecord));
            if (callBack != null) {
                callBack.onLeScan(result.getDevice(), result.getRssi(), scanRecord);
            }
            // Runs after onLeScan, so the general callback always sees a result before the address
            // listener does.
            byte[] srcAddressBys = SrcAddressParser.parse(scanRecord);
            if (srcAddressListener != null && srcAddressBys != null) {
                srcAddressListener.onSrcAddressRecv(srcAddressBys);
            }


        }

        @Override
        public void onScanFailed(int errorCode) {
            if (callBack != null) callBack.onScanFail(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }
    }


    /**
     * 返回是否打开蓝牙
     */
    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }


    /**
     * Reads the flag without locking, while the writes are synchronized.
     */
    public boolean isScanning() {
        return scanning;
    }


    /**
     * Fetches the adapter from the system service once and reuses it; the context is read only on
     * that first call. A null BluetoothManager throws instead of returning null, and startScan and
     * startAdvertising depend on this having run.
     */
    public BluetoothAdapter getBlueAdapter(Context context) {
        synchronized (this) {
            if (adapter == null) {
                // Initializes Bluetooth adapter 蓝牙初始化
                final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    adapter = bluetoothManager.getAdapter();
                } else {
                    throw new RuntimeException("BluetoothManager is null, check context");
                }
            }
        }
        return adapter;
    }


}
