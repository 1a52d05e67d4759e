/*
 * Stand-in for the FastBle BLE library (package com.clj.fastble), which this project vendors
 * under com.branoro.doorlock.clj.fastble and which no registry here serves. Written from the
 * door-lock code's calls, on the framework's BluetoothAdapter and BluetoothGatt.
 */
package com.branoro.doorlock.clj.fastble.bluetooth;

import com.branoro.doorlock.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The links BleManager holds, keyed by MAC.
 */
public class MultipleBluetoothController {

    private final Map<String, BleBluetooth> bleBluetooths = new LinkedHashMap<>();

    public synchronized void addBleBluetooth(BleBluetooth bleBluetooth) {
        if (bleBluetooth != null)
            bleBluetooths.put(bleBluetooth.getKey(), bleBluetooth);
    }

    /**
     * Removes the link only if it is the one held for its MAC.
     */
    public synchronized void removeBleBluetooth(BleBluetooth bleBluetooth) {
        if (bleBluetooth != null && bleBluetooths.get(bleBluetooth.getKey()) == bleBluetooth)
            bleBluetooths.remove(bleBluetooth.getKey());
    }

    public synchronized BleBluetooth getBleBluetooth(BleDevice bleDevice) {
        if (bleDevice == null || bleDevice.getMac() == null)
            return null;
        return bleBluetooths.get(bleDevice.getMac());
    }

    public synchronized int size() {
        return bleBluetooths.size();
    }

    public synchronized List<BleBluetooth> getBleBluetoothList() {
        return new ArrayList<>(bleBluetooths.values());
    }

    public synchronized List<BleDevice> getDeviceList() {
        List<BleDevice> devices = new ArrayList<>();
        for (BleBluetooth bleBluetooth : bleBluetooths.values()) {
            if (bleBluetooth.isConnected())
                devices.add(bleBluetooth.getDevice());
        }
        return devices;
    }

    public synchronized void disconnectAllDevice() {
        for (BleBluetooth bleBluetooth : bleBluetooths.values()) {
            bleBluetooth.disconnect();
        }
    }

    public synchronized void destroy() {
        for (BleBluetooth bleBluetooth : bleBluetooths.values()) {
            bleBluetooth.destroy();
        }
        bleBluetooths.clear();
    }
}
