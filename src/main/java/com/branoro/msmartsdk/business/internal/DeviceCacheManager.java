/*
 * Keeps an in-memory cache of known devices and of devices found by a local broadcast scan.
 * initData replaces the known-device list, then hooks the listener into the broadcast manager and
 * starts scanning, so each received scan result is appended to scanResults.
 */
package com.branoro.msmartsdk.business.internal;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;

import java.util.ArrayList;
import java.util.List;

public class DeviceCacheManager {

    public final List<Device> devices = new ArrayList<>(); // 设备缓存
    public final List<DeviceScanResult> scanResults = new ArrayList<>(); // 扫描到的设备缓存
    public final List<DeviceChannel> channels = new ArrayList<>();

    public DeviceCacheManager() {

    }

    /**
     * 初始化设备缓存，并注册广播监听、开始扫描设备
     */
    public void initData(List<Device> devices) {
        // Replaces rather than merges the previous cache; a null argument leaves it empty.
        this.devices.clear();
        if (devices != null) {
            this.devices.addAll(devices);
        }
        // The listener is registered before the scan starts, so early results are not missed.
        DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(broadcastListener);
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

    /**
     * Field initializers run before any method, so this listener already exists when initData uses
     * it.
     */
    public DeviceBroadcastManager.DeviceBroadcastListener broadcastListener = new DeviceBroadcastManager.DeviceBroadcastListener() {
        @Override
        public void onScanStart() {
        }

        @Override
        public void onScanComplete() {
        }

        @Override
        public void onReceiveDevice(DeviceScanResult result) {
            // Appended without de-duplication, and initData never clears this list, so repeated
            // results accumulate.
            scanResults.add(result);
        }

    };
}
