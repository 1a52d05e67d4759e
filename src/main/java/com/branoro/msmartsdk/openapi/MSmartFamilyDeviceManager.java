/*
 * Extends the shared device API with family-scoped operations: binding info, activation by serial
 * number and family id, and adding a device by SN and SSID or a 2G device by QR code. It also
 * covers device lists, raw byte commands, state query and update as Maps, and deletion. Two reads
 * return directly instead of through a callback.
 */
package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.List;
import java.util.Map;

/**
 * The devices of a family: add, activate, delete, query and control.
 */
public interface MSmartFamilyDeviceManager extends MSmartDeviceManager {

    void getDeviceBindInfo(String deviceID, MSmartDataCallback callback);

    void activeDevice(String deviceSN, String familyID, MSmartCallback callback);

    void getDeviceByID(String deviceID, MSmartDataCallback<Bundle> callback);

    /**
     * Reports progress through a step callback. stopAddDevice takes no id and so addresses the add
     * in progress.
     */
    void addDevice(String sn, String ssid, String cmd, MSmartStepDataCallback<Bundle> callback);

    void add2GDeviceByQRCode(String qrCode, String familyID, MSmartDataCallback<Bundle> callback);

    /**
     * The synchronous counterpart of getAllDeviceList, returning the list without a callback.
     */
    List<Bundle> getAllDeviceListFromLocal();

    void getAllDeviceList(MSmartDataCallback<List<Bundle>> callback);

    void getFamilyDeviceList(String familyID, MSmartDataCallback<List<Bundle>> callback);

    void sendDeviceData(String deviceId, byte[] data, MSmartDataCallback<byte[]> callback);

    void queryDeviceStateByDeviceID(String deviceID, boolean isLocal, MSmartDataCallback<Map> callback);

    void updateDeviceStateByDeviceID(String deviceID, Map state, MSmartDataCallback<Map> callback);

    /**
     * Returns the state Map directly, unlike the callback-based queryDeviceStateByDeviceID.
     */
    Map queryCacheDeviceStateByDeviceID(String deviceID);

    void deleteDevice(String deviceID, MSmartCallback callback);

    void stopAddDevice();
}
