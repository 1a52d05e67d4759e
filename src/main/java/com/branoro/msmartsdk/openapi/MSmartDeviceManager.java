/*
 * Declares the device operations that the family device manager extends: LAN scan, Wi-Fi
 * configuration of an appliance, OTA upgrade and version query, type-name lookup and rename.
 * Configuration, OTA and version-query calls report through an MSmartStepDataCallback<Bundle>,
 * while lookups and edits use MSmartDataCallback or MSmartCallback. Devices and results travel as
 * Bundles.
 */
package com.branoro.msmartsdk.openapi;

import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.List;

/**
 * The device API shared by the user and family device managers: LAN scan, Wi-Fi configuration,
 * OTA, device type names.
 */
public interface MSmartDeviceManager {

    /**
     * Receives the appliances found on the LAN.
     */
    interface DeviceScanListener {
        void onScanDeviceListUpdate(List<Bundle> deviceList);
    }

    /**
     * Found devices arrive only through the listeners registered below, not through a callback, so
     * a listener must be registered to receive them.
     */
    void startScanLanDevice();

    void registerDeviceScanListener(DeviceScanListener listener);

    void removeDeviceScanListener(DeviceScanListener listener);

    int getConfigureTypeByQRCode(String qrCode);

    /**
     * The three ssid-based variants differ in their extra parameters. This one takes gateway and
     * deviceID, the New variant takes houseID in place of gateway, and the plain
     * startConfigureDevice takes neither.
     */
    void startConfigureDeviceB2B(String ssid, String password, String routerCaps, int configureType, String deviceSSID, String gateway, String deviceID, MSmartStepDataCallback<Bundle> callback);

    void startConfigureDeviceB2BNew(String ssid, String password, String routerCaps, int configureType, String deviceSSID, String houseID, String deviceID, MSmartStepDataCallback<Bundle> callback);

    void startConfigureDevice(String ssid, String password, String routerCaps, int configureType, String deviceSSID, MSmartStepDataCallback<Bundle> callback);

    /**
     * Takes the router as a ScanResult instead of ssid and capabilities strings, plus a random
     * value.
     */
    void startConfigureDevice(ScanResult result, String password, int configureType, String random, MSmartStepDataCallback<Bundle> callback);

    /**
     * Stop and resume take no arguments, so they address the manager's current configuration
     * rather than a chosen one.
     */
    void stopConfigureDevice();

    void resumeConfigureDevice();

    void startOTAUpdate(String deviceId, String devTypeCode, boolean isForceU, boolean isForceD, MSmartStepDataCallback<Bundle> callback);

    void queryDeviceCurrentVer(String deviceId, boolean isOffLine, MSmartStepDataCallback<Bundle> callback);

    void getDeviceTypeName(String typeCode, MSmartDataCallback<List<Bundle>> callback);

    void modifyDeviceInfo(String deviceId, String deviceName, String deviceDecription, MSmartCallback callback);
}
