/*
 * Runs one multicast wifi configuration session and then looks for the configured device on the
 * LAN and through a cloud lookup at the same time. startScanMLCDevice stores the session inputs,
 * derives the random code and starts the multicast; when the multicast completes, a LAN task and a
 * WAN task are submitted to a cached thread pool. When either task finds a device it cancels the
 * other, records the serial in foundSns so a repeat is dropped, dispatches an internal add-device
 * event and reports the device to the step callback. Errors reach the callback only while running
 * is true and before any device is found, and a search failure is reported only once both tasks
 * have ended.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.ErrorCode;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.business.internal.config.task.FindWanDeviceTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceMLCConfigHelper implements ErrorCode {

    public static final String TAG = "DeviceMLCConfigHelper";

    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    public static DeviceMLCConfigHelper instance;

    /**
     * 2 * 60 * 1000 = 120000 ms, given as the timeout to both the LAN and the WAN task.
     */
    public final int timeoutMs = 2 * 60 * 1000;    //两分钟wifi配置超时

    /**
     * Receives step changes, found devices and errors; it is replaced by each startScanMLCDevice
     * call.
     */
    public MSmartStepDataCallback<Bundle> stepCallback;

    public MLCManager mlcManager;
    public String deviceSSID;      // 用于比对被扫描到的设备
    /**
     * String form of randomCode; it is compared with the codes that scanned devices report and is
     * passed to the WAN task.
     */
    public String randomCodeStr;
    public Device device;
    public DeviceScanResult scanResult;
    public String routerSSID;

    public boolean running = false; // 表示是否正在配置设备, 即是否调用了startScanMLCDevice
    /**
     * Code from DeviceRandomCodeManager for the router BSSID and password; it is sent in the
     * multicast.
     */
    public int[] randomCode;
    public String routerBSSID;
    public String routerPassword;
    /**
     * Selects the LAN match rule: 6102 matches by SSID, 6117 by UDP version and random code, and
     * any other value accepts nothing.
     */
    public int configureType;

    public ExecutorService executor;

    public FindLanDeviceTask lanTask;

    public FindWanDeviceTask wanTask;

    // 用于记录找到的设备
    public volatile List<String> foundSns;

    public DeviceMLCConfigHelper() {

        randomCodeStr = "";
        mlcManager = new MLCManager();
        // A cached pool creates threads on demand, so the LAN and WAN tasks run at the same time.
        executor = Executors.newCachedThreadPool();
        foundSns = new CopyOnWriteArrayList<>();
    }

    /**
     * 获取单例对象
     *
     * @return DeviceMLCConfigHelper instance
     */
    public synchronized static DeviceMLCConfigHelper getInstance() {
        // getInstance is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new DeviceMLCConfigHelper();
        }
        return instance;
    }

    /**
     * Only logs and always returns false.
     */
    public boolean resumeConfigureDevice() {
        LogUtils.i(TAG, "resumeConfigureDevice");
        return false;
    }

    public void startScanMLCDevice(DeviceMLConfigParams params,
                                   MSmartStepDataCallback<Bundle> callback) {
        routerSSID = params.getRouterSSID();
        routerBSSID = params.getRouterBSSID();
        routerPassword = params.getRouterPassword();
        deviceSSID = params.getDeviceSSID();
        configureType = params.getConfigureType();

        // randomCodeStr is built from the same array that is multicast, so LAN and WAN matching
        // use the code the device received.
        randomCode = DeviceRandomCodeManager.getInstance().getRandomCode(routerBSSID, routerPassword);
        randomCodeStr = DeviceRandomCodeManager.getInstance().convertRandomArrayToString(randomCode);//生成随机数

        // 初始化wifi信息
        SstInitManager.getInstance().initWifiInfo(routerSSID, routerPassword);

        this.stepCallback = callback;

        // Clearing the list stops serials from an earlier session from suppressing reports in this
        // one, and lets the empty check in notifyErrorToCallback start fresh.
        foundSns.clear();

        startMulticast();

        // Until this is set, notifyDeviceFound and notifyErrorToCallback deliver nothing.
        running = true;

        LogUtils.i(TAG, "start scan mlc device : mRouterSSID:" + params.getRouterSSID() + " mRouterBSSID:"
                + params.getRouterBSSID() + " mConfigureType:" + params.getConfigureType()
                + " mRandomCodeStr:" + randomCodeStr);
    }

    /**
     * Stops the multicast and cancels whichever tasks exist; clearing running stops later task
     * callbacks from reaching stepCallback, while the task fields are left set.
     */
    public void stopScanMLCDevice() {
        if (mlcManager != null) {
            mlcManager.stopSendMulticast();
        }

        if (lanTask != null) {
            lanTask.cancel();
        }

        if (wanTask != null) {
            wanTask.cancel();
        }

        running = false;
    }

    private void startMulticast() {

        notifyConfigStep(1);

        // On completion both searches start, LAN first; on error the message goes to the callback,
        // subject to the running and foundSns checks.
        mlcManager.startSendMulticast(routerPassword, routerSSID, randomCode, new MSmartDataCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                LogUtils.i(TAG, "onComplete");

                startLanDeviceSearch();

                startWanDeviceSearch();
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.i(TAG, "onError " + errorMessage.getErrorCode());

                notifyErrorToCallback(errorMessage);
            }
        });
    }

    private void startLanDeviceSearch() {

        notifyConfigStep(2);

        lanTask = new FindLanDeviceTask(new FindLanDeviceTask.DeviceFilter() {
            @Override
            public boolean accept(DeviceScanResult scanResult) {

                LogUtils.d("findLanDeviceTask deviceSSID:" + deviceSSID + "　configureType:" + configureType);


                // Type 6102 accepts a scan only when deviceSSID is non-empty and equals the
                // scanned SSID, ignoring case.
                if (configureType == 6102) {
                    LogUtils.d("findLanDevice one mDeviceSSID:" + deviceSSID + " scanResult ssid:" + scanResult.getDeviceSSID());
                    if (!TextUtils.isEmpty(deviceSSID)) {

                        return deviceSSID.equalsIgnoreCase(scanResult.getDeviceSSID());
                    }

                    return false;
                } else if (configureType == 6117) {
                    switch (scanResult.getUdpVersion()) {
                        case 0x01:
                            LogUtils.d("findLanDevice two mRandomCodeStr:" + randomCodeStr + " getRandomCode:" + scanResult.getRandomCode() +
                                    " ssid:" + scanResult.getDeviceSSID());
                            // Version 1 needs an SSID match, non-empty codes on both sides and
                            // equal first four characters; either code shorter than four
                            // characters makes substring throw. For example, codes "0a1b77" and
                            // "0a1b99" match.
                            return matchesSsid(deviceSSID, scanResult.getDeviceSSID()) && !TextUtils.isEmpty(scanResult.getRandomCode())
                                    && !TextUtils.isEmpty(randomCodeStr)
                                    && TextUtils.equals(randomCodeStr.substring(0, 4), scanResult.getRandomCode().substring(0, 4));

                        case 0x02:
                            LogUtils.d("findLanDevice third mRandomCodeStr:" + randomCodeStr + " getRandomCode:" + scanResult.getRandomCode() +
                                    " ssid:" + scanResult.getDeviceSSID());
                            // Version 2 needs the whole code to be equal; TextUtils.equals also
                            // treats two null codes as equal.
                            return matchesSsid(deviceSSID, scanResult.getDeviceSSID()) && TextUtils.equals(randomCodeStr, scanResult.getRandomCode());

                        default:
                            // Any other UDP version is logged and falls through to the final
                            // reject.
                            LogUtils.w(TAG, "should not be here!" + scanResult.getUdpVersion());
                            break;
                    }
                }

                return false;
            }
        }, timeoutMs, false);
        
        lanTask.setCallback(new MSmartDataCallback<DeviceScanResult>() {
            @Override
            public void onComplete(DeviceScanResult result) {
                LogUtils.i("find device success by lan! : " + result.toString());

                // 通过lan找到设备后取消云端查找
                if (wanTask != null) {
                    wanTask.cancel();
                    lanTask = null;
                }

                // A serial already seen is ignored, so each device is added and announced at most
                // once per session.
                if (!foundSns.contains(result.getDeviceSN())) {

                    foundSns.add(result.getDeviceSN());

                    // Stored because addDeviceToDb puts the scan result into the event bundle next
                    // to the device.
                    scanResult = result;

                    // The device type is the hex of the type byte, and the subtype is the hex of
                    // the two bytes that Util.shortToByte makes from the subtype short.
                    device = new Device(scanResult.getDeviceSN(), scanResult.getDeviceID(),
                            Utils.getDeviceName(scanResult),
                            scanResult.getDeviceSSID(),
                            Util.byteToHexString(scanResult.getDeviceType()),
                            null,
                            Util.bytesToHexString(Util.shortToByte(scanResult.getDeviceSubType())),
                            scanResult.getProtocolVersion());

                    MSmartErrorMessage message = addDeviceToDb();
                    // A null dispatch result counts as success, the same as error code 0.
                    if (message == null || message.getErrorCode() == 0) {
                        notifyDeviceFound(device);
                    } else {
                        notifyErrorToCallback(message);
                    }

                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.e("Find device in lan failed");

                onFindFailed(true, errorMessage);
            }
        });

        executor.execute(lanTask);
    }

    private void startWanDeviceSearch() {

        // The filter returns true for any code it is given, so it adds no check of its own; the
        // session code reaches the task as randomCodeStr.
        wanTask = new FindWanDeviceTask(new FindWanDeviceTask.DeviceFilter() {
            @Override
            public boolean accept(String randomCode) {
                LogUtils.i("Find device in by  random code accept!!!mRandomCodeStr:" + randomCode + " scanResult.mRandomCode:");
                return true;
            }
        }, null, randomCodeStr, timeoutMs, false);

        wanTask.setCallback(new MSmartDataCallback<Device>() {
            @Override
            public void onComplete(Device data) {
                String sn = data.getDeviceSN();
                LogUtils.i(TAG, "find device success by wan :" + sn);

                // 通过云端找到设备后取消局域网查找
                if (lanTask != null) {
                    lanTask.cancel();
                    lanTask = null;
                }

                // The WAN serial is expected as "<serial>#<data>"; without a '#' the result is
                // only logged and nothing is reported.
                if (sn.indexOf("#") != -1) {

                    String snV = sn.split("#")[0];

                    if (!foundSns.contains(snV)) {

                        foundSns.add(snV);

                        // If nothing follows the '#', split yields a single element and this index
                        // throws.
                        sn = sn.split("#")[1];

                        // The type comes from characters 12-13 of the data part and the subtype
                        // from characters 16-17, so the data must be at least 18 characters long.
                        String deviceTypeStr = "0x" + sn.substring(12, 14);
                        String deviceSubTypeStr = sn.substring(16, 18);

                        // Takes four characters of the serial that end four before its end; for a
                        // 32-character serial these are positions 24-27. Serials shorter than 8
                        // characters make substring throw.
                        String snTmp = snV.substring(snV.length() - 8, snV.length() - 4);
                        String ssid = "midea_" + sn.substring(12, 14) + "_" + snTmp;

                        // Unlike the LAN path, the protocol version here is an empty string, and
                        // the id comes from the built SSID and the serial.
                        device = new Device(snV, Util.getDeviceId(ssid, snV), Utils.getDeviceName(deviceTypeStr, snV), ssid,
                                deviceTypeStr, null, deviceSubTypeStr, "");

                        MSmartErrorMessage message = addDeviceToDb();
                        if (message == null || message.getErrorCode() == 0) {
                            notifyDeviceFound(device);
                        } else {
                            notifyErrorToCallback(message);
                        }
                    }
                } else {
                    LogUtils.e(TAG, "sn data no contians [#] " + sn);
                }
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                LogUtils.e(TAG, "find wan device failed !: " + errorMessage.toString());
                onFindFailed(false, errorMessage);
            }
        });

        executor.execute(wanTask);
    }

    /**
     * Reports step 3, then dispatches event 4100 with the device and scan result and returns the
     * event center's result on the calling task thread.
     */
    private MSmartErrorMessage addDeviceToDb() {
        notifyConfigStep(3);

        final String threadName = "Add Device";

        // The second argument is only the name "Add Device".
        MSmartEvent event = new MSmartEvent(4100, threadName);

        Bundle params = new Bundle();
        params.putSerializable("device", device);
        params.putSerializable("deviceScanResult", scanResult);

        event.setExtraData(params);

        MSmartErrorMessage errorMessage = MSmartEventCenter.getInstance().dispatchInternalEvent(event);

        LogUtils.i("Add device into db ! " + errorMessage);

        return errorMessage;
    }

    /**
     * A non-empty SSID that does not end in "xxxx" must match exactly, ignoring case. Otherwise
     * both sides must give the same Util.getDeviceTypeFromSSID value, and an empty or null
     * expected SSID matches nothing.
     */
    private boolean matchesSsid(String ssid, String scanResultSsid) {
        if(!TextUtils.isEmpty(ssid) && !ssid.endsWith("xxxx")){
            return ssid.equalsIgnoreCase(scanResultSsid);
        }else{
            return !TextUtils.isEmpty(ssid) && Util.getDeviceTypeFromSSID(ssid) == Util.getDeviceTypeFromSSID(scanResultSsid);
        }
    }


    private void notifyDeviceFound(Device data) {
        if (stepCallback != null) {
            if (running) {
                // Builds the bundle from the device field with ConvertUtils flags true and false,
                // and is skipped once stopScanMLCDevice has run.
                stepCallback.onComplete(ConvertUtils.convertDeviceToBundle(device, true, false));
            }
        }
    }

    private void notifyErrorToCallback(MSmartErrorMessage errorMessage) {
        // 只有在还没找到任何设备, mlc的回调才能退出
        if (stepCallback != null) {
            // Once any serial has been recorded, or after a stop, errors are no longer reported,
            // so a found device is not followed by a failure.
            if (foundSns.isEmpty() && running) {
                stepCallback.onError(errorMessage);
            }
        }
    }

    private void notifyConfigStep(int step) {
        if (stepCallback != null) {
            // Always uses step group 3: step 1 is the multicast, 2 the LAN search and 3 the device
            // add.
            stepCallback.onStepChanged(3, step, null);
        }
    }

    /**
     * Cancels and clears only the side that failed; the other side's field may already be null if
     * that side has found a device and cleared it.
     */
    private void onFindFailed(boolean isLanSearch, MSmartErrorMessage errorMessage) {
        if (isLanSearch) {
            if (lanTask != null) {
                lanTask.cancel();
                lanTask = null;
            }
        } else {
            if (wanTask != null) {
                wanTask.cancel();
                wanTask = null;
            }
        }

        // 当两个都为空时, 才是真的没找到设备超时
        if (lanTask == null && wanTask == null) {
            LogUtils.i("findRandomResult notifyConfigFailed");
            notifyErrorToCallback(errorMessage);
        }
    }
}
