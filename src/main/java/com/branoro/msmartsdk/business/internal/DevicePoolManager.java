/*
 * Keeps the SDK's in-memory pool of devices, their LAN channels and their last decoded state, and
 * turns incoming status datagrams into SDK events and callback results. A status report arrives
 * from a LAN channel (lanDataReceiver or updateDeviceState) or from the WAN side through
 * dispatchSDKEvent. Both paths pass through handleDeviceStatusReport, which drops repeats of a
 * message ID per device before dispatching event 4099 to MSmartEventCenter. In Lua builds, queries
 * and set commands park their callback in pendingCallbacks under the message ID returned by
 * ProtocolControlManager; a later reply datagram with that ID is decoded, merged into deviceStates
 * and completes the callback on the main thread. The scan started by init keeps channel IDs and
 * addresses current, while channel connects and disconnects update the stored Device and dispatch
 * events 4103 and 4104.
 */
package com.branoro.msmartsdk.business.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.protocol.ProtocolControlManager;
import com.branoro.msmartsdk.business.MSmartEventDispatcher;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePoolManager implements MSmartEventDispatcher {
    public static final String TAG = "DevicePoolManager";
    /**
     * Age limit for message-ID records in statusReportTimes: 180 * 1000 = 180000 ms, three
     * minutes; older entries are pruned before a new report is checked.
     */
    public final int timeoutMs = 180 * 1000;

    /**
     * Eagerly built shared instance returned by getInstance; the listeners and callbacks below all
     * work on its collections.
     */
    public static final DevicePoolManager INSTANCE = new DevicePoolManager();
    
    /**
     * Pool of known devices, held in a CopyOnWriteArrayList, so the lookup loops walk a snapshot
     * and a concurrent add or remove does not throw during iteration.
     */
    public final List<Device> devices;
    /**
     * One LAN channel per serial number, as addDeviceChannel enforces; lookups by SN or ID are
     * case-insensitive.
     */
    public final List<DeviceChannel> deviceChannels;
    /**
     * Last decoded state per device ID. Incoming reports merge into the inner map in place, so a
     * map handed out by getCacheDeviceStateByDeviceId or queryDeviceByDeviceId sees later updates.
     */
    public final Map<String,Map<String,Object>> deviceStates;
    /**
     * Callbacks waiting for a reply, keyed by the message ID that ProtocolControlManager returned
     * when the request was sent; an entry is removed when its reply is delivered or when the send
     * reports an error.
     */
    public final Map<Integer, MSmartDataCallback<Map>> pendingCallbacks;
    /**
     * Per device ID, the message IDs of recent status reports with their receive times in ms;
     * handleDeviceStatusReport uses these to drop repeats.
     */
    public Map<String, Map<Integer, Long>> statusReportTimes;
    /**
     * Bound to the main looper so that callbacks triggered off the main thread are posted to it.
     */
    public final Handler mainHandler;

    /**
     * Reacts to LAN channel state changes by updating the stored Device, announcing the change
     * through MSmartEventCenter and persisting it.
     */
    public final DeviceChannel.LanDeviceChannelListener lanChannelListener =
            new DeviceChannel.LanDeviceChannelListener() {
        // Only logs the failure; the device record and its online flags are left untouched.
        @Override
        public void onConnectFailed(DeviceChannel deviceChannel, int errorCode) {
            LogUtils.i("Device onConnectFailed: " + deviceChannel.getDeviceID()
                    + "  sn:" + deviceChannel.getDeviceSN()
                    + "  errorCode: " + errorCode);

        }

        // Looks up the stored device by the channel's SN and ignores unknown serial numbers. For a
        // known one it sets the LAN-online flag, dispatches event 4103 with the device's
        // descriptive fields and writes the device back to the database.
        @Override
        public void onConnected(DeviceChannel deviceChannel) {
            LogUtils.i("Device onConnected: " + deviceChannel.getDeviceID()
                    + "  sn:" + deviceChannel.getDeviceSN() + "  ip: " + deviceChannel.getDeviceIP());
            Device device = DBManager.getInstance().getDeviceDao().query(deviceChannel.getDeviceSN());
            if (device != null) {
                // Makes sure the pool holds this device. It returns the existing channel for the
                // SN or, when none exists, adds the device, a new channel and an empty state map;
                // the return value is not used here.
                getDeviceChannelBySNAndID(device);
                device.setLanOnline(true);
                Bundle extra = new Bundle();
                extra.putString("deviceID", device.getDeviceID());
                extra.putString("deviceName", device.getDeviceName());
                extra.putString("deviceType", device.getDeviceType());
                extra.putString("deviceSubType", device.getDeviceModelNum());
                extra.putString("SN", device.getDeviceSN());
                extra.putString("deviceSSID", device.getDeviceSSID());
                extra.putBoolean("isAdded", true);
                extra.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline() ? true : false);
                extra.putBoolean("isActivated", true);
                MSmartEvent event = new MSmartEvent(4103, null, extra);
                MSmartEventCenter.getInstance().dispatchSDKEvent(event);
                // Persists the changed online flag after the event has been dispatched.
                DBManager.getInstance().getDeviceDao().update(device);
            }
        }

        // Counterpart of onConnected for a lost LAN link: clears the LAN flag, dispatches event
        // 4104, persists the device and forgets its status-report history.
        @Override
        public void onDisconnected(DeviceChannel deviceChannel) {
            LogUtils.i("Device onDisconnected: " + deviceChannel.getDeviceID() 
                    + "  sn:" + deviceChannel.getDeviceSN() + "  ip: " + deviceChannel.getDeviceIP());
            Device device = DBManager.getInstance().getDeviceDao().query(deviceChannel.getDeviceSN());
            if (device != null) {
                device.setLanOnline(false);
                Bundle extra = new Bundle();
                extra.putString("deviceID", device.getDeviceID());
                extra.putString("deviceName", device.getDeviceName());
                extra.putString("deviceType", device.getDeviceType());
                extra.putString("deviceSubType", device.getDeviceModelNum());
                extra.putString("SN", device.getDeviceSN());
                extra.putString("deviceSSID", device.getDeviceSSID());
                extra.putBoolean("isAdded", true);
                // The LAN flag was just cleared above, so this value follows the WAN flag as the
                // Device reports it.
                extra.putBoolean("isOnline", device.isLanOnline() || device.isWanOnline() ? true : false);
                extra.putBoolean("isActivated", true);
                MSmartEvent event = new MSmartEvent(4104, null, extra);
                MSmartEventCenter.getInstance().dispatchSDKEvent(event);
                LogUtils.d(TAG, "onDisconnected deviceSSID:" + device.getDeviceSSID());
                DBManager.getInstance().getDeviceDao().update(device);
                // Clearing the message-ID history means the first report after a reconnect is
                // dispatched even if its ID matches one seen before the disconnect.
                clearStatusRecord(device.getDeviceID());
            }
        }
    };

    /**
     * Handles each datagram a LAN channel receives. It dispatches the status report and, in Lua
     * builds, decodes replies for the listed device types and completes the callback waiting for
     * them.
     */
    public final DeviceChannel.LanDeviceChannelDataReceiver lanDataReceiver =
            new DeviceChannel.LanDeviceChannelDataReceiver() {
        @Override
        public void onReceiveData(DeviceChannel deviceChannel, WifiDatagram wifiDatagram) {
            byte[] bodyBytes = wifiDatagram.getBody();

            LogUtils.d(TAG, "--->Receive data body :" + Util.bytesToSpaceHexString(bodyBytes));
            String deviceId = wifiDatagram.getDevID();
            // The selected device is read as a JSON string stored under the preference key
            // deviceInfo, with deviceId, deviceType and deviceSubType fields; when it is empty the
            // datagram is dropped.
            String deviceInfo = (String)SharedPreferencesUtils.getParam(SDKContext.getInstance().getContext(),"deviceInfo","");
            LogUtils.d(TAG, "--->Receive data body : deviceId = " + deviceId);
            LogUtils.d(TAG, "--->Receive data body : deviceInfo = " + deviceInfo);
            String curDeviceId = null;
            String curDeviceType = null;
            String curDeviceSubType = null;
            if (TextUtils.isEmpty(deviceInfo)) {
                LogUtils.e("error,deviceInfo == null, return");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(deviceInfo);
                curDeviceId = jsonObject.optString("deviceId");
                curDeviceType = jsonObject.optString("deviceType");
                 curDeviceSubType = jsonObject.optString("deviceSubType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.d(TAG, "--->Receive data body : curDeviceId = " + curDeviceId);
            LogUtils.d(TAG, "--->Receive data body : curDeviceType = " + curDeviceType);
            LogUtils.d(TAG, "--->Receive data body : curDeviceSubType = " + curDeviceSubType);
            // Only a datagram whose device ID exactly matches the stored deviceId goes further;
            // datagrams for any other device in the pool stop here.
            if (TextUtils.isEmpty(deviceId) || !TextUtils.equals(deviceId, curDeviceId)) {
                LogUtils.e("error,deviceId == null or deviceId != curDeviceId, return");
                return;
            }
            if (bodyBytes == null) {
                LogUtils.e("error,bodyBytes == null, return");
                return;
            }
            LogUtils.i("---> LAN 设备状态数据上报！！！");
            Bundle extraData = new Bundle();
            // The whole datagram, header included, is re-serialised so handleDeviceStatusReport
            // can parse the device and message IDs back out; the receive time drives the
            // three-minute pruning.
            extraData.putByteArray("byte_array", wifiDatagram.toBytes());
            extraData.putLong("time", System.currentTimeMillis());
            MSmartEvent deviceStatusReport = new MSmartEvent(4099, "设备状态数据",
                    extraData);
            // With fromWan false, the connected-channel check is skipped and only the message-ID
            // repeat filter applies.
            handleDeviceStatusReport(deviceStatusReport, false);
            LogUtils.d(TAG, "--->Receive data body :" + Util.bytesToSpaceHexString(bodyBytes)
                    + " msgType:" + (int) wifiDatagram.getMsgType() + " deviceType:" + curDeviceType);
            // Decoding needs a type string of at least two characters, and the first two are
            // stripped: "0xac" becomes "0XAC" after toUpperCase and then "AC" after substring(2).
            if(BuildConfig.IS_USE_LUA && !TextUtils.isEmpty(curDeviceType) && curDeviceType.length()>1){
                String deviceTypeCode = curDeviceType.toUpperCase().substring(2);
                // Only these type codes are decoded on this path; updateDeviceState accepts a
                // shorter list.
                if (deviceTypeCode.equals("AC") || deviceTypeCode.equals("FC") || deviceTypeCode.equals("10")
                        || deviceTypeCode.equals("E2") || deviceTypeCode.equals("E1") || deviceTypeCode.equals("A1")
                        || deviceTypeCode.equals("B0") || deviceTypeCode.equals("B1") || deviceTypeCode.equals("B2")
                        || deviceTypeCode.equals("B4") || deviceTypeCode.equals("B6") || deviceTypeCode.equals("B8")
                        || deviceTypeCode.equals("CA") || deviceTypeCode.equals("DA") || deviceTypeCode.equals("DB")
                        || deviceTypeCode.equals("E3") || deviceTypeCode.equals("EA") || deviceTypeCode.equals("ED")
                        || deviceTypeCode.equals("FA") || deviceTypeCode.equals("FB") || deviceTypeCode.equals("FD")){
                    // Only message types 32 and -32736 are decoded; any other datagram ends after
                    // the event dispatch.
                    if ((wifiDatagram.getMsgType() == 32)
                            || (wifiDatagram.getMsgType() == -32736)) {
                       // The cached state, if any, is passed to the decoder and then receives the
                       // decoded keys, so earlier fields missing from this message are kept.
                       final Map cacheDeviceState = getCacheDeviceStateByDeviceId(deviceId);
                        Map<String, Object> luaDevice = ProtocolControlManager.getInstance().getLuaDeviceByMsg(cacheDeviceState, deviceTypeCode, curDeviceSubType, wifiDatagram.getBody());
                        int messageId = wifiDatagram.getMsgID();
                        // A reply to a query or set request carries the message ID stored in
                        // pendingCallbacks when the request was sent; a plain status report finds
                        // no waiting callback.
                        final MSmartDataCallback callback = pendingCallbacks.get(messageId);
                        // When decoding yields nothing, a waiting callback is completed with null.
                        if(luaDevice == null){
                            if(callback != null){
                                callback.onComplete(null);
                            }
                            return;
                        }else {
                                if(luaDevice != null){
                                // Merging into the existing map keeps its identity for anyone
                                // holding it; with no cached entry, the decoded map itself becomes
                                // the device's entry.
                                if (cacheDeviceState != null){
                                    for (String key : luaDevice.keySet()) {
                                        cacheDeviceState.put(key, luaDevice.get(key));
                                    }
                                }else{
                                    deviceStates.put(deviceId, luaDevice);
                                }
                                if(callback != null){
                                    // The callback runs on the main thread, either directly when
                                    // already there or posted through mainHandler. It receives the
                                    // cached map when one existed, otherwise the decoded map.
                                    if (Utils.isMainThread()) {
                                        if (cacheDeviceState != null){
                                            callback.onComplete(cacheDeviceState);
                                        }else{
                                            callback.onComplete(luaDevice);
                                        }
                                    }else{
                                        final Map finalLuaDevice = luaDevice;
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (cacheDeviceState != null){
                                                    callback.onComplete(cacheDeviceState);
                                                }else{
                                                    callback.onComplete(finalLuaDevice);
                                                }
                                            }
                                        });
                                    }
                                }
                                // 已在此回调，移除并进行下一次调用
                                pendingCallbacks.remove(messageId);
                            }
                        }
                    }
                }
            }
        }
    };
    
    /**
     * Filters repeated status reports and forwards the rest as event 4099. For a WAN report it
     * returns first if the device's LAN channel is connected. Repeat check for one device: ID 5 at
     * 0 ms is recorded and dispatched; ID 5 again at 2000 ms is found, its record removed and
     * nothing dispatched; ID 5 at 3000 ms is then new and dispatched. Stale records are pruned
     * first, so ID 5 at 0 ms followed by ID 5 at 200000 ms dispatches both, since 200000 > 180000.
     */
    private void handleDeviceStatusReport(MSmartEvent event, boolean fromWan) {
        if (4099 == event.getEventCode()) {
            byte[] bytes = event.getExtraData().getByteArray("byte_array");
            long receiveTime = event.getExtraData().getLong("time");
            // Bytes that do not parse into a datagram are dropped without an event.
            WifiDatagram wifiWifiDatagram = WifiDatagram.parseDataBytes(bytes);
            if (wifiWifiDatagram != null) {
                String deviceId = wifiWifiDatagram.getDevID();
                int messageId = 0;
                if (fromWan) {
                    DeviceChannel deviceChannel = getDeviceChannelByID(deviceId);
                    if (deviceChannel != null && deviceChannel.isConnected()) {
                        LogUtils.d(TAG, "handleDeviceStatusReport wan return");
                        return;
                    }
                }
                messageId = wifiWifiDatagram.getMsgID();
                boolean shouldDispatch = false;
                Map<Integer, Long> existRecord = null;
                if (statusReportTimes.containsKey(deviceId)) {
                    existRecord = statusReportTimes.get(deviceId);
                    // Removing entries during this loop works because every inner map is a
                    // ConcurrentHashMap created below, whose iterators tolerate removal.
                    for (Map.Entry<Integer, Long> entry : existRecord.entrySet()) {
                        if (receiveTime - entry.getValue() > timeoutMs) {
                            existRecord.remove(entry.getKey());
                        }
                    }
                    if (!existRecord.containsKey(messageId)) {
                        existRecord.put(messageId, receiveTime);
                        shouldDispatch = true;
                    } else {
                        existRecord.remove(messageId);
                    }
                    statusReportTimes.put(deviceId, existRecord);
                } else {
                    existRecord = new ConcurrentHashMap<>();
                    existRecord.put(messageId, receiveTime);
                    statusReportTimes.put(deviceId, existRecord);
                    shouldDispatch = true;
                }
                if (shouldDispatch) {
                    // Rewrites the event's own bundle before MSmartEventCenter sees it: the raw
                    // datagram under byte_array is replaced by the body alone under data, and
                    // messageID and deviceID are added.
                    Bundle bundle = event.getExtraData();
                    bundle.remove("byte_array");
                    bundle.putByteArray("data", wifiWifiDatagram.getBody());
                    // Message IDs above 32767 wrap when cast to short; 40000, for example, becomes
                    // 40000 - 65536 = -25536.
                    bundle.putShort("messageID", (short) messageId);
                    bundle.putString("deviceID", deviceId);
                    LogUtils.d(TAG, "dispatchSDKEvent EVENT_CODE_DEVICE_STATUS_REPORT");
                    event.setExtraData(bundle);
                    MSmartEventCenter.getInstance().dispatchSDKEvent(event);
                }
            }
        }
    }

    /**
     * Forgets every message ID recorded for the device, so its next report is dispatched whatever
     * its ID.
     */
    private void clearStatusRecord(String deviceId) {
        if (statusReportTimes.containsKey(deviceId)) {
            statusReportTimes.remove(deviceId);
        }
    }


    /**
     * Receives results from the broadcast scan that init starts; only onReceiveDevice acts on
     * them.
     */
    public final DeviceBroadcastManager.DeviceBroadcastListener broadcastListener =
            new DeviceBroadcastManager.DeviceBroadcastListener() {
        @Override
        public void onScanStart() {

        }

        @Override
        public void onScanComplete() {
        }

        // Matches the scanned device to a pool channel by SN and ignores scan results for serial
        // numbers without a channel.
        @Override
        public void onReceiveDevice(DeviceScanResult deviceScanResult) {
            DeviceChannel deviceChannel = getDeviceChannelBySN(deviceScanResult.getDeviceSN());
            if (deviceChannel != null) {
                // A changed ID is announced as event 4102 carrying the old and new IDs, unless the
                // scanned ID is "0".
                if (!deviceChannel.getDeviceID().equals(deviceScanResult.getDeviceID()) 
                        && !deviceScanResult.getDeviceID().equals("0")) {
                    Bundle extra = new Bundle();
                    extra.putString("preDeviceId", deviceChannel.getDeviceID());
                    extra.putString("curDeviceId", deviceScanResult.getDeviceID());
                    MSmartEventCenter.getInstance().dispatchSDKEvent(new MSmartEvent(4102,
                            "DEVICEID UPDATE!OLD:" + deviceChannel.getDeviceID() + " NEW:" + deviceScanResult.getDeviceID(), extra));
                }
                // The channel takes the scanned ID in every case, whether or not the event above
                // was sent.
                deviceChannel.setDeviceID(deviceScanResult.getDeviceID());
                // The address is refreshed only while the channel is disconnected, so an open
                // connection keeps the IP and port it was opened with.
                if (!deviceChannel.isConnected()) {
                    deviceChannel.updateIpAndPort(deviceScanResult.getDeviceIP(), deviceScanResult.getDevicePort());
                }
            }
        }
    };

    /**
     * Every shared collection is a concurrent one, so callbacks and public methods read and change
     * them without external locks; updateDeviceState is the only synchronized method.
     */
    public DevicePoolManager() {
        this.devices = new CopyOnWriteArrayList<Device>();
        this.deviceChannels = new CopyOnWriteArrayList<DeviceChannel>();
        this.deviceStates = new ConcurrentHashMap<String,Map<String,Object>>();
        this.pendingCallbacks = new ConcurrentHashMap<>();
        this.statusReportTimes = new ConcurrentHashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static DevicePoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a device and a LAN channel for it when its ID is not yet in the pool, and gives the
     * device an empty state map if it has none. A null device is ignored. A device with an empty
     * SN or ID reaches addDeviceChannel, which throws IllegalArgumentException.
     */
    public void addDevice(Device device) {
        if (device == null) {
            return;
        }
        if (getDeviceByID(device.getDeviceID()) == null) {
            devices.add(device);
            DeviceChannel deviceChannel = new DeviceChannel(device.getDeviceSN(),
                    device.getDeviceID());
            deviceChannel.registerDeviceChannelDataReceiver(lanDataReceiver);
            deviceChannel.registerDeviceChannelListener(lanChannelListener);
            addDeviceChannel(deviceChannel);
        }
        // The state map is ensured even for an ID that is already known, so re-adding a device
        // keeps its cached state.
        if(!deviceStates.containsKey(device.getDeviceID())){
            deviceStates.put(device.getDeviceID(),new HashMap<String,Object>());
        }
    }

    /**
     * Throws IllegalArgumentException for a null channel or one without an SN or ID. A channel
     * whose SN is already in the pool, compared case-insensitively, is silently ignored.
     */
    public void addDeviceChannel(DeviceChannel deviceChannel) {

        if (deviceChannel == null || TextUtils.isEmpty(deviceChannel.getDeviceSN())
                || TextUtils.isEmpty(deviceChannel.getDeviceID())) {
           throw new IllegalArgumentException("Add device channel params illegal!");
        }
        if (getDeviceChannelBySN(deviceChannel.getDeviceSN()) == null) {
            deviceChannel.registerDeviceChannelDataReceiver(lanDataReceiver);
            deviceChannel.registerDeviceChannelListener(lanChannelListener);
            deviceChannels.add(deviceChannel);
        }

    }

    /**
     * Adds each device in list order through addDevice; the list itself must not be null.
     */
    public void addDevices(List<Device> devices) {
        for (Device device : devices) {
            addDevice(device);
        }
    }

    /**
     * Entry point for events from the WAN side. Event 4099 goes through the repeat filter with
     * fromWan true. Event 24581 clears the status history of the device named by deviceID in its
     * extras and is then forwarded unchanged. All other events are ignored, and the method returns
     * null in every case.
     */
    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        if(4099 == event.getEventCode()) {
            LogUtils.d("---> WAN 设备状态数据上报！！！");
            handleDeviceStatusReport(event, true);
        } else if(24581 == event.getEventCode()) {
            clearStatusRecord(event.getExtraData().getString("deviceID"));
            MSmartEventCenter.getInstance().dispatchSDKEvent(event);
        }
        return null;
    }

    /**
     * Returns the live cached map rather than a copy, or null for an unknown ID.
     */
    public Map getCacheDeviceStateByDeviceId(String deviceId){
        return deviceStates.get(deviceId);
    }

    /**
     * Exact, case-sensitive match on the device ID; the first hit is returned, or null when
     * nothing matches.
     */
    public Device getDeviceByID(String deviceID) {

        for (Device device : this.devices) {
            if (device.getDeviceID().equals(deviceID)) {
                return device;
            }
        }
        return null;
    }

    public Device getDeviceBySN(String sn) {

        for (Device device : this.devices) {
            if (device.getDeviceSN().equals(sn)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Case-insensitive ID match that skips channels with an empty ID; returns null and logs when
     * nothing matches.
     */
    public DeviceChannel getDeviceChannelByID(String deviceID) {
        LogUtils.d("getDeviceChannelByID devID:"+deviceID);
        for (DeviceChannel deviceChannel : this.deviceChannels) {
            LogUtils.d("getDeviceChannelByID getDeviceID:"+deviceChannel.getDeviceID());
            if(!TextUtils.isEmpty(deviceChannel.getDeviceID())&&deviceChannel.getDeviceID().equalsIgnoreCase(deviceID)){
                return deviceChannel;
            }
        }
        LogUtils.i(TAG,"Error,getDeviceChannelByID ,DeviceChannel == null devID:"+deviceID);
        return null;
    }

    /**
     * Case-insensitive SN match; the first hit is returned, or null when nothing matches.
     */
    public DeviceChannel getDeviceChannelBySN(String sn) {

        for (DeviceChannel deviceChannel : this.deviceChannels) {
            if (deviceChannel.getDeviceSN().equalsIgnoreCase(sn)) {
                return deviceChannel;
            }
        }
        return null;
    }

    /**
     * Returns the channel whose SN matches the device's, without comparing IDs. When nothing
     * matches, it registers the device: appends it to devices, creates a channel with both
     * listeners, adds the channel, ensures a state map and returns the new channel.
     */
    public DeviceChannel getDeviceChannelBySNAndID(Device device){
        for (DeviceChannel deviceChannel : this.deviceChannels) {
            if (deviceChannel.getDeviceSN().equalsIgnoreCase(device.getDeviceSN())) {
                return deviceChannel;
            }
        }
        devices.add(device);
        DeviceChannel deviceChannel = new DeviceChannel(device.getDeviceSN(),
                device.getDeviceID());
        deviceChannel.registerDeviceChannelDataReceiver(lanDataReceiver);
        deviceChannel.registerDeviceChannelListener(lanChannelListener);
        addDeviceChannel(deviceChannel);
        if(!deviceStates.containsKey(device.getDeviceID())){
            deviceStates.put(device.getDeviceID(),new HashMap<String,Object>());
        }
        return deviceChannel;
    }

    /**
     * Replaces any pool entry for the device with a fresh one. For each channel whose SN matches,
     * it removes the channel found by the device's ID, the cached state and the device itself. It
     * then appends the device, adds a new channel and an empty state map, and returns the new
     * channel. Removing inside the loop works because deviceChannels iterates over a snapshot.
     */
    public DeviceChannel getNewDeviceChannelBySNAndID(Device device){
        for (DeviceChannel deviceChannel : this.deviceChannels) {
            if (deviceChannel.getDeviceSN().equalsIgnoreCase(device.getDeviceSN())) {
                removeDeviceChannelByID(device.getDeviceID());
                deviceStates.remove(device.getDeviceID());
                devices.remove(device);
            }
        }
        devices.add(device);
        DeviceChannel deviceChannel = new DeviceChannel(device.getDeviceSN(),
                device.getDeviceID());
        deviceChannel.registerDeviceChannelDataReceiver(lanDataReceiver);
        deviceChannel.registerDeviceChannelListener(lanChannelListener);
        addDeviceChannel(deviceChannel);
        if(!deviceStates.containsKey(device.getDeviceID())){
            deviceStates.put(device.getDeviceID(),new HashMap<String,Object>());
        }
        return deviceChannel;
    }

    /**
     * Starts LAN discovery, after which broadcastListener keeps channel IDs and addresses current;
     * release undoes both steps.
     */
    public void init() {
        DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(broadcastListener);
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

    /**
     * Resolves a device's state for the caller. Without the Lua build flag it returns at once and
     * the callback is never called. With isRefresh false it returns the cached map, which may be
     * null. With isRefresh true it sends a query and parks the callback in pendingCallbacks; the
     * decoded state arrives later with the reply datagram, handled by lanDataReceiver or
     * updateDeviceState. This path calls the callback without a null check, so the callback must
     * not be null.
     */
    public void queryDeviceByDeviceId(String deviceId, boolean isRefresh, final MSmartDataCallback<Map> callback) {
        if(!BuildConfig.IS_USE_LUA){
            return;
        }
        if(isRefresh){
            Device deviceByID = getDeviceByID(deviceId);
            // Error 4608 is returned for an unknown device or one without a type, because the type
            // code is needed to build the query.
            if(deviceByID == null || TextUtils.isEmpty(deviceByID.getDeviceType()) ){
                MSmartErrorMessage msmartErrorMessage = new MSmartErrorMessage();
                msmartErrorMessage.setErrorCode(4608);
                callback.onError(msmartErrorMessage);
                return;
            }
            // Same two-character prefix strip as in lanDataReceiver.
            String deviceTypeCode = deviceByID.getDeviceType().toUpperCase().substring(2);
            int messageId = ProtocolControlManager.getInstance().queryDeviceState(deviceTypeCode,deviceByID.getDeviceModelNum(),deviceId, new MSmartDataCallback<byte[]>() {
                @Override
                public void onComplete(byte[] data) {
                    handleData(data);
                }

                public void handleData(byte[] data){
                }

                // On a send error the caller is told, and its pending entry is removed using the
                // message ID read from the error's Bundle extras under messageId.
                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    callback.onError(errorMessage);
                    int  messageId = (int) ((Bundle) errorMessage.getExtras()).getInt("messageId");
                    pendingCallbacks.remove(messageId);
                }
            });
            LogUtils.d("Send data messageId :" + messageId);
            // A messageId of -1 counts as a failed send: the caller gets error 4608 at once and no
            // pending entry is stored.
            if (messageId != -1) {
                pendingCallbacks.put(messageId, callback);
            } else {
                MSmartErrorMessage msmartErrorMessage = new MSmartErrorMessage();
                msmartErrorMessage.setErrorCode(4608);
                callback.onError(msmartErrorMessage);
            }
        }else{
            if(callback != null){
                Map cacheDevice = deviceStates.get(deviceId);
                callback.onComplete(cacheDevice);
            }
        }
    }

    /**
     * Undoes init by detaching the scan listener and stopping the scan; the pool contents are
     * kept.
     */
    public void release() {
        DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(broadcastListener);
        DeviceBroadcastManager.getInstance().stopScanDevice();
    }

    /**
     * Detaches both listeners from every channel and closes it, then clears the device and channel
     * lists and the cached states. statusReportTimes and pendingCallbacks are left as they are.
     */
    public void removeAllDevice() {
        devices.clear();
        for (DeviceChannel deviceChannel : deviceChannels) {
            deviceChannel.removeDeviceChannelListener(lanChannelListener);
            deviceChannel.removeDeviceChannelDataReceiver(lanDataReceiver);
            deviceChannel.close();
        }
        deviceChannels.clear();
        deviceStates.clear();
    }

    /**
     * Removes the device and the channel found by the same ID, while the cached state in
     * deviceStates stays. Nothing happens if no device has that ID, even when a channel does.
     */
    public void removeDeviceByID(String deviceID) {
        Device device = getDeviceByID(deviceID);
        if (device != null) {
            devices.remove(device);
            removeDeviceChannelByID(deviceID);
        }
    }

    /**
     * Same as removeDeviceByID but matched by SN; the device lookup is case-sensitive while the
     * channel lookup is not.
     */
    public void removeDeviceBySN(String sn) {
        Device device = getDeviceBySN(sn);
        if (device != null) {
            devices.remove(device);
            removeDeviceChannelBySN(sn);
        }
    }

    /**
     * Detaches this pool's listeners, closes the channel and drops it from the pool; an unknown ID
     * does nothing beyond the lookup's log line.
     */
    public void removeDeviceChannelByID(String deviceID) {
        DeviceChannel deviceChannel = getDeviceChannelByID(deviceID);
        if (deviceChannel != null) {
            deviceChannel.removeDeviceChannelListener(lanChannelListener);
            deviceChannel.removeDeviceChannelDataReceiver(lanDataReceiver);
            deviceChannel.close();
            deviceChannels.remove(deviceChannel);
        }
    }

    /**
     * SN-based counterpart of removeDeviceChannelByID, with the same detach, close and remove
     * order.
     */
    public void removeDeviceChannelBySN(String sn) {
        DeviceChannel deviceChannel = getDeviceChannelBySN(sn);
        if (deviceChannel != null) {
            deviceChannel.removeDeviceChannelListener(lanChannelListener);
            deviceChannel.removeDeviceChannelDataReceiver(lanDataReceiver);
            deviceChannel.close();
            deviceChannels.remove(deviceChannel);
        }
    }

    /**
     * Points the channel for the SN at a new address and returns it; returns null, changing
     * nothing, when no channel has that SN.
     */
    public DeviceChannel updateDeviceChannelIPAndPort(String sn, String ip, int port) {
        DeviceChannel deviceChannel = getDeviceChannelBySN(sn);
        if (deviceChannel != null) {
            deviceChannel.updateIpAndPort(ip, port);
        }
        return deviceChannel;
    }

    /**
     * Renames the first channel and the first device whose SN equals sn exactly, which is
     * case-sensitive, unlike getDeviceChannelBySN. deviceStates and statusReportTimes keep their
     * entries under the old ID.
     */
    public void updateDeviceIDBySN(String sn, String newDeviceID) {
        if (deviceChannels != null) {
            for (DeviceChannel deviceChannel : deviceChannels) {
                if (TextUtils.equals(deviceChannel.getDeviceSN(), sn)) {
                    deviceChannel.setDeviceID(newDeviceID);
                    break;
                }
            }
        }
        if (devices != null) {
            for (Device device : devices) {
                if (TextUtils.equals(device.getDeviceSN(), sn)) {
                    device.setDeviceID(newDeviceID);
                    break;
                }
            }
        }

    }

    /**
     * Handles a raw LAN datagram passed in directly. Returns false only when the device ID is not
     * in devices or the body is null; in every other case, including bytes that do not parse, it
     * returns true. Unlike lanDataReceiver, it checks the pool instead of the stored deviceInfo
     * and takes type and model from the Device. Because it is synchronized, two calls never merge
     * into a cached state at the same time.
     */
    public synchronized boolean updateDeviceState(String sn, byte[] dataBytes) {
        WifiDatagram wifiWifiDatagram = WifiDatagram.parseDataBytes(dataBytes);
        if (wifiWifiDatagram != null) {
            byte[] bodyBytes = wifiWifiDatagram.getBody();
            String deviceId = wifiWifiDatagram.getDevID();
            Device device = getDeviceByID(deviceId);
            if (device == null) {
                LogUtils.e("error,device == null, return");
                return false;
            }
            if (bodyBytes == null) {
                LogUtils.e("error,bodyBytes == null, return");
                return false;
            }
            LogUtils.i("---> LAN 设备状态数据上报！！！");
            Bundle extraData = new Bundle();
            extraData.putByteArray("byte_array", wifiWifiDatagram.toBytes());
            extraData.putLong("time", System.currentTimeMillis());
            MSmartEvent deviceStatusReport = new MSmartEvent(4099, "设备状态数据",
                    extraData);
            // Dispatches event 4099 through the same repeat filter that LAN reports use.
            handleDeviceStatusReport(deviceStatusReport, false);

            LogUtils.d(TAG, "--->Receive data body :" + Util.bytesToSpaceHexString(bodyBytes)
                    + " msgType:" + (int) wifiWifiDatagram.getMsgType() + " deviceType:" + device.getDeviceType());
            if (BuildConfig.IS_USE_LUA && !TextUtils.isEmpty(device.getDeviceType()) && device.getDeviceType().length() > 1) {
                String deviceTypeCode = device.getDeviceType().toUpperCase().substring(2);
                // Only these four type codes are decoded on this path.
                if (deviceTypeCode.equals("AC") || deviceTypeCode.equals("FC") || deviceTypeCode.equals("10")
                        || deviceTypeCode.equals("E2")) {
                    if ((wifiWifiDatagram.getMsgType() == 32)
                            || (wifiWifiDatagram.getMsgType() == -32736)) {
                        // Decoded keys are merged into the cached map, which addDevice creates, so
                        // callers holding that map see the change.
                        final Map cacheDeviceState = getCacheDeviceStateByDeviceId(deviceId);
                        Map<String, Object> luaDevice = ProtocolControlManager.getInstance().getLuaDeviceByMsg(
                                cacheDeviceState, deviceTypeCode, device.getDeviceModelNum(),wifiWifiDatagram.getBody());
                        int messageId = wifiWifiDatagram.getMsgID();
                        final MSmartDataCallback callback = pendingCallbacks.get(messageId);
                        if (luaDevice == null) {
                            if (callback != null) {
                                callback.onComplete(null);
                            }
                            return true;
                        } else {
                            for (String key : luaDevice.keySet()) {
                                cacheDeviceState.put(key, luaDevice.get(key));
                            }
                            // Delivered on the main thread, either directly or through
                            // mainHandler, with the merged cached map.
                            if (callback != null) {
                                if (Utils.isMainThread()) {
                                    callback.onComplete(cacheDeviceState);
                                } else {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onComplete(cacheDeviceState);
                                        }
                                    });
                                }
                            }
                            // 已在此回调，移除并进行下一次调用
                            pendingCallbacks.remove(messageId);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sends a set command built from param and the cached state, then parks the callback under the
     * returned message ID until the reply datagram is decoded. An unknown device, a device without
     * a type, or a messageId of -1 gives error 4608. Without the Lua build flag it returns without
     * calling the callback; otherwise the callback must not be null.
     */
    public void updateDeviceStateByDeviceId(final String deviceId, Map param, final MSmartDataCallback<Map> callback) {
        if(!BuildConfig.IS_USE_LUA){
            return;
        }
        Device deviceByID = getDeviceByID(deviceId);
        if(deviceByID != null  && !TextUtils.isEmpty(deviceByID.getDeviceType()) ){
            // Strips the first two characters of the type, as the other paths do, and passes the
            // current cached state along so the command can be built against it.
            String deviceTypeCode = deviceByID.getDeviceType().toUpperCase().substring(2);
            Map cacheDevice = getCacheDeviceStateByDeviceId(deviceId);
            int messageId = ProtocolControlManager.getInstance().setDeviceState(param,cacheDevice,deviceTypeCode,
                    deviceByID.getDeviceModelNum(),deviceId, new MSmartDataCallback<byte[]>() {
                @Override
                public void onComplete(byte[] data) {
                    handleData(data);
                }

                public void handleData(byte[] data){

                }

                // On a send failure the caller is told, and the pending entry for the message ID
                // found in the error's extras is removed.
                @Override
                public void onError(MSmartErrorMessage errorMessage) {
                    callback.onError(errorMessage);
                    int  messageId = (int) ((Bundle) errorMessage.getExtras()).getInt("messageId");
                    pendingCallbacks.remove(messageId);
                }
            });
            // A messageId of -1 counts as a failed send and is reported at once; any other value
            // parks the callback until its reply arrives.
            if (messageId != -1) {
                pendingCallbacks.put(messageId, callback);
            } else {
                MSmartErrorMessage msmartErrorMessage = new MSmartErrorMessage();
                msmartErrorMessage.setErrorCode(4608);
                callback.onError(msmartErrorMessage);
            }
        }else{
            MSmartErrorMessage msmartErrorMessage = new MSmartErrorMessage();
            msmartErrorMessage.setErrorCode(4608);
            callback.onError(msmartErrorMessage);
        }
    }
}
