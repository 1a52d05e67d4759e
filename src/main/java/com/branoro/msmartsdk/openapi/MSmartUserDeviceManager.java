/*
 * Declares the device calls available to a logged-in user: adding and activating appliances,
 * sharing them through applications and invitations, removing devices or users, reading lists and
 * states, and sending raw data. Most calls return nothing and report later through MSmartCallback
 * (no data) or MSmartDataCallback (data). Both of these carry onError with an MSmartErrorMessage.
 * getAllDeviceListFromLocal, queryCacheDeviceStateByDeviceID and setDeviceList return their result
 * directly instead.
 */
package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.access.DeviceListB2B;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.List;
import java.util.Map;

/**
 * The devices of a user: add, activate, share, delete, query and control.
 */
public interface MSmartUserDeviceManager extends MSmartDeviceManager {

    void activeDevice(String deviceSn, MSmartCallback callback);

    void activeDeviceBySn(String deviceSn, String deviceName, String deviceType, MSmartCallback callback);

    /**
     * The step callback reports each stage through onStepChanged before it ends in onComplete with
     * a Bundle or in onError.
     */
    void addDevice(String deviceId, String deviceSn, MSmartStepDataCallback<Bundle> callback);

    void applyDevice(String deviceId, String userId, MSmartCallback callback);

    void confirmDeviceApply(String deviceId, String userId, boolean isAgree, MSmartCallback callback);

    void confirmDeviceInvitation(String deviceId, String userAccount, boolean isAgree, MSmartCallback callback);

    void deleteDevice(String deviceId, MSmartCallback callback);

    void deleteDeviceUser(String userId, String deviceId, MSmartCallback callback);

    void getAllDeviceList(MSmartDataCallback<List<Bundle>> callback);

    List<Bundle> getAllDeviceListFromLocal();

    void getDeviceBindInfo(String deviceId, MSmartDataCallback callback);

    void getDeviceByID(String deviceId, MSmartDataCallback<Bundle> callback);

    /**
     * Overload for several devices at once; the next line takes a single id.
     */
    void getDeviceUserList(List<String> deviceIdList, MSmartDataCallback<List<Bundle>> callback);

    void getDeviceUserList(String deviceId, MSmartDataCallback<List<Bundle>> callback);

    void inviteDeviceUser(String deviceId, String userId, MSmartCallback callback);

    /**
     * Returns the state map at once, with no callback, unlike queryDeviceStateByDeviceID below.
     */
    Map queryCacheDeviceStateByDeviceID(String deviceId);

    void queryDeviceStateByDeviceID(String deviceId, boolean refresh, MSmartDataCallback<Map> callback);

    /**
     * Both the payload and the reply are raw byte arrays.
     */
    void sendDeviceData(String deviceId, byte[] data, MSmartDataCallback<byte[]> callback);

    boolean setDeviceList(DeviceListB2B deviceListB2B);

    void stopAddDevice();

    void updateDeviceStateByDeviceID(String deviceId, Map deviceStateMap, MSmartDataCallback<Map> callback);
}
