/*
 * Gives apps one entry point for finding, provisioning, updating and renaming smart devices. The
 * constructor wires the database DAOs and the request object, and registers a LAN broadcast
 * listener. A QR code is mapped to an integer configure type, and that type sends provisioning
 * either to the AP helper or to the MSC helper. The type is stored in configureType so that later
 * stop and resume calls reach the same helper. Router BSSID and device security strings come from
 * the last Wi-Fi scan, OTA work goes to OTAUpdateHelper, and renaming runs an HTTP request on a
 * pool thread before updating local rows.
 */
package com.branoro.msmartsdk.business.impl;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.DeviceTypeNameDao;
import com.branoro.msmartsdk.access.dao.UserDeviceDao;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.access.protocol.ProtocolFileManager;
import com.branoro.msmartsdk.business.MSmartEventDispatcher;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigParams;
import com.branoro.msmartsdk.business.internal.config.DeviceMLCConfigHelper;
import com.branoro.msmartsdk.business.internal.config.DeviceMLConfigParams;
import com.branoro.msmartsdk.business.internal.config.DeviceRandomCodeManager;
import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Declared abstract, so only subclasses are instantiated, but the constructor here still does all
 * the shared setup those subclasses rely on.
 */
public abstract class MSmartDeviceManagerImpl implements MSmartEventDispatcher, MSmartDeviceManager {

    /**
     * Tag passed to LogUtils.e when modifyDeviceInfo reports a failed request.
     */
    public final String tagName = "MSmartDeviceManagerImpl";

    /**
     * Sentinel typeCode for getDeviceTypeName; it is compared with equalsIgnoreCase, so "0xff"
     * also selects every stored type name.
     */
    public final String allTypesCode = "0xFF";

    /**
     * Bound to the main looper, so any runnable posted through it runs on the UI thread.
     */
    public Handler mMainHandle = new Handler(Looper.getMainLooper());
    public Context mContext;
    public DeviceTypeNameDao deviceTypeNameDao;

    /**
     * Shared routing state: it starts at 6104, each start call overwrites it, and
     * stopConfigureDevice and resumeConfigureDevice read it to pick a helper, so a stop before any
     * start only logs an error.
     */
    public int configureType = 6104;

    /**
     * Pool handed to executeOnExecutor in modifyDeviceInfo, so rename tasks need not queue behind
     * other AsyncTasks on the default serial executor.
     */
    public ExecutorService executorService = ThreadCache.getCacheThreadPool();

    /**
     * Registered in the constructor; each callback body is empty here, so scan events from
     * startScanLanDevice reach this object but trigger nothing in this class.
     */
    public final DeviceBroadcastManager.DeviceBroadcastListener broadcastListener = new DeviceBroadcastManager.DeviceBroadcastListener() {
        @Override
        public void onScanStart() {
        }

        @Override
        public void onReceiveDevice(DeviceScanResult deviceResponse) {
        }

        @Override
        public void onScanComplete() {
        }

    };

    /**
     * Field initializers such as broadcastListener and executorService run before this body, so
     * the listener passed to registerDeviceBroadcastListener is already non-null.
     */
    public MSmartDeviceManagerImpl(Context context) {
        mContext = context;
        deviceTypeNameDao = DBManager.getInstance().getDeviceTypeNameDao();
        // Protocol files are initialized only in builds where the IS_USE_LUA flag is true.
        if(BuildConfig.IS_USE_LUA) {
            ProtocolFileManager.getInstance().initialize(context);
        }
        DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(broadcastListener);
        deviceRequest = new DeviceRequest();
        deviceDao = DBManager.getInstance().getDeviceDao();
        userDeviceDao = DBManager.getInstance().getUserDeviceDao();
    }

    /**
     * Results of this scan arrive through broadcastListener, not through a return value.
     */
    @Override
    public void startScanLanDevice() {
        DeviceBroadcastManager.getInstance().startScanDevice();
    }

    /**
     * The tests run in order and the first match wins, so a code that passes several tests gets
     * the earliest type, e.g. a valid MSC-mode code returns 6102 even if the whole string would
     * also pass isQRCodeValid.
     */
    @Override
    public int getConfigureTypeByQRCode(String QRCode) {
        // 6101/6116: AP configuration, 6102/6117: MSC configuration, 6104: none
        if(Util.isOnTypeApQRCode(QRCode)) {
            return 6116;
        } else if(Util.isOnTypeMSCQRCode(QRCode)) {
            return 6117;
        } else if (Util.isQRCodeMSC(QRCode) && Util.isQRCodeValid(Util.getQRCodeWithoutMode(QRCode))) {
            return 6102;
        } else if(Util.isQRCodeValid(QRCode)) {
            return 6101;
        } else {
            return 6104;
        }
    }

    /**
     * Same flow as startConfigureDevice, except the AP path also sends gateway and uses deviceID
     * as the message ID; the MSC path ignores both.
     */
    @Override
    public void startConfigureDeviceB2B(String ssid, String password, String routerCaps,
                                        int configureType, String deviceSSID, String gateway,
                                        String deviceID, MSmartStepDataCallback<Bundle> callback) {

        if (configureType == 6101
                || configureType == 6116) {
            LogUtils.i("startConfigureDeviceB2B CONFIGURE_BY_AP");
            // The type is stored before the helper starts, so a stop or resume issued during
            // configuration reaches this same helper.
            this.configureType = configureType;
            // Looked up by router SSID in the last scan; if the router is absent, the BSSID is
            // null and the random code below is derived from that null.
            String bssid = getWifiBssid(ssid);
            DeviceApConfigParams configParams = new DeviceApConfigParams();
            configParams.setGateway(gateway);
            configParams.setMsgID(deviceID);
            configParams.setRouterSSID(ssid);
            configParams.setRouterSecurityParams(routerCaps);
            configParams.setRouterBSSID(bssid);
            configParams.setRouterPassword(password);
            configParams.setDeviceSSID(deviceSSID);
            // Derived from the router BSSID and password, so a different router or password gives
            // different bytes.
            byte[] randomCode = DeviceRandomCodeManager.getInstance().getRandomCodeByte(bssid, password);
            configParams.setRandomCodeArray(randomCode);
            // The device's own security string comes from the scan; routerCaps, by contrast, is
            // supplied by the caller.
            String deviceCaps = getWifiCapabilities(deviceSSID);
            configParams.setDeviceSecurityParams(deviceCaps);
            // Uses the SDKContext context rather than mContext, so the helper runs with whatever
            // context SDKContext holds.
            DeviceApConfigHelper.getInstance().startConfigDevice(SDKContext.getInstance().getContext(), configParams, callback);

        } else if (configureType == 6102
                || configureType == 6117) {
            LogUtils.i("startConfigureDeviceB2B CONFIGURE_BY_MSC");
            this.configureType = configureType;
            String bssid = getWifiBssid(ssid);
            LogUtils.i("bssid" + ":" + bssid);
            DeviceMLConfigParams mlConfigParams = new DeviceMLConfigParams();
            mlConfigParams.setRouterSSID(ssid);
            mlConfigParams.setRouterPassword(password);
            mlConfigParams.setDeviceSSID(deviceSSID);
            mlConfigParams.setRouterBSSID(bssid);
            // Stored in the params so the MSC helper can tell 6102 from 6117.
            mlConfigParams.setConfigureType(configureType);
            DeviceMLCConfigHelper.getInstance().startScanMLCDevice(mlConfigParams, callback);

        } else {
            LogUtils.e("startConfigureDeviceB2B bad configureType:" + configureType);
            // Resetting to 6104 stops a later stop or resume from reaching the helper of an
            // earlier, still-recorded session.
            this.configureType = 6104;
            // Rejection is reported synchronously on the calling thread with error code 5890;
            // nothing is started.
            callback.onError(new MSmartErrorMessage(5890, "bad ConfigureType", null));
        }
    }

    /**
     * Differs from startConfigureDeviceB2B only in that the AP params carry houseID instead of
     * gateway.
     */
    @Override
    public void startConfigureDeviceB2BNew(String ssid, String password, String routerCaps, int configureType, String deviceSSID, String houseID, String deviceID, MSmartStepDataCallback<Bundle> callback) {
        if(configureType == 6101
                        || configureType == 6116){
            LogUtils.i("startConfigureDeviceB2B CONFIGURE_BY_AP");
            this.configureType = configureType;
            String bssid = getWifiBssid(ssid);
            DeviceApConfigParams configParams = new DeviceApConfigParams();
            configParams.setHouseID(houseID);
            configParams.setMsgID(deviceID);
            configParams.setRouterSSID(ssid);
            configParams.setRouterSecurityParams(routerCaps);
            configParams.setRouterBSSID(bssid);
            configParams.setRouterPassword(password);
            configParams.setDeviceSSID(deviceSSID);
            byte[] randomCode = DeviceRandomCodeManager.getInstance().getRandomCodeByte(bssid, password);
            configParams.setRandomCodeArray(randomCode);
            String deviceCaps = getWifiCapabilities(deviceSSID);
            configParams.setDeviceSecurityParams(deviceCaps);
            DeviceApConfigHelper.getInstance().startConfigDevice(SDKContext.getInstance().getContext(), configParams, callback);

        } else if(configureType == 6102
                            || configureType == 6117){
            LogUtils.i("startConfigureDeviceB2B CONFIGURE_BY_MSC");
            this.configureType = configureType;
            String bssid = getWifiBssid(ssid);
            LogUtils.i("bssid" + ":" + bssid);
            DeviceMLConfigParams mlConfigParams = new DeviceMLConfigParams();
            mlConfigParams.setRouterSSID(ssid);
            mlConfigParams.setRouterPassword(password);
            mlConfigParams.setDeviceSSID(deviceSSID);
            mlConfigParams.setRouterBSSID(bssid);
            mlConfigParams.setConfigureType(configureType);
            DeviceMLCConfigHelper.getInstance().startScanMLCDevice(mlConfigParams, callback);

        } else {
            LogUtils.e("startConfigureDeviceB2B bad configureType:" + configureType);
            this.configureType = 6104;
            callback.onError(new MSmartErrorMessage(5890, "bad ConfigureType", null));
        }
    }

    /**
     * Base variant: the AP params get no gateway, houseID or message ID, and the two modes share
     * the routing rules of the B2B variants.
     */
    @Override
    public void startConfigureDevice(String ssid, String password, String routerCaps,
                                     int configureType, String deviceSSID,
                                     MSmartStepDataCallback<Bundle> callback) {

        if (configureType == 6101
                || configureType == 6116) {
            LogUtils.i("startConfigureDevice CONFIGURE_BY_AP");
            this.configureType = configureType;
            String bssid = getWifiBssid(ssid);
            DeviceApConfigParams configParams = new DeviceApConfigParams();
            configParams.setRouterSSID(ssid);
            configParams.setRouterSecurityParams(routerCaps);
            configParams.setRouterBSSID(bssid);
            configParams.setRouterPassword(password);
            configParams.setDeviceSSID(deviceSSID);
            byte[] randomCode = DeviceRandomCodeManager.getInstance().getRandomCodeByte(bssid, password);
            configParams.setRandomCodeArray(randomCode);
            String deviceCaps = getWifiCapabilities(deviceSSID);
            configParams.setDeviceSecurityParams(deviceCaps);
            DeviceApConfigHelper.getInstance().startConfigDevice(SDKContext.getInstance().getContext(), configParams, callback);
        } else if (configureType == 6102
                || configureType == 6117) {
            LogUtils.i("startConfigureDevice CONFIGURE_BY_MSC");
            this.configureType = configureType;
            String bssid = getWifiBssid(ssid);
            LogUtils.i("bssid" + ":" + bssid);
            DeviceMLConfigParams mlConfigParams = new DeviceMLConfigParams();
            mlConfigParams.setRouterSSID(ssid);
            mlConfigParams.setRouterPassword(password);
            mlConfigParams.setDeviceSSID(deviceSSID);
            mlConfigParams.setRouterBSSID(bssid);
            mlConfigParams.setConfigureType(configureType);
            DeviceMLCConfigHelper.getInstance().startScanMLCDevice(mlConfigParams, callback);
        } else {
            LogUtils.e("startConfigureDevice bad configureType:" + configureType);
            this.configureType = 6104;
            callback.onError(new MSmartErrorMessage(5890, "bad ConfigureType", null));
        }
    }

    @Override
    public void startConfigureDevice(ScanResult result, String password, int configureType,
                                     String random, MSmartStepDataCallback<Bundle> callback) {
    }

    /**
     * configureType is left unchanged after stopping, so resumeConfigureDevice can still reach the
     * same helper.
     */
    @Override
    public void stopConfigureDevice() {
        if(configureType == 6101
                || configureType == 6116) {
            DeviceApConfigHelper.getInstance().stopConfigDevice();

        } else if(configureType == 6102
                || configureType == 6117) {
            DeviceMLCConfigHelper.getInstance().stopScanMLCDevice();

        } else {
            LogUtils.e("stopConfigureDevice failed, bad mConfigureType:" + configureType);
        }
    }

    @Override
    public void resumeConfigureDevice() {
        LogUtils.i("resumeConfigureDevice");
        if(configureType == 6101
                || configureType == 6116) {
            DeviceApConfigHelper.getInstance().resumeConfigureDevice();

        } else if(configureType == 6102
                || configureType == 6117) {
            DeviceMLCConfigHelper.getInstance().resumeConfigureDevice();

        } else {
            LogUtils.e("stopConfigureDevice failed, bad mConfigureType:" + configureType);
        }
    }

    /**
     * 根据wifi名从扫描结果中获取wifi的能力描述信息，没有的话返回null
     */
    private  String getWifiCapabilities(String ssid) {
        // If several access points share the SSID, the capabilities of the first one in the scan
        // list are returned.
        String caps = null;

        WifiManager wifiService = (WifiManager) SDKContext.getInstance().getContext().
                getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults;
        try {
            // Returns the cached result of the last scan without starting a new one, so a device
            // AP that has just come up may be missing and caps stays null.
            scanResults = wifiService.getScanResults();

            for (ScanResult scanResult : scanResults) {
                if (ssid.equals(scanResult.SSID)) {
                    caps = scanResult.capabilities;
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return caps;
    }

    /**
     * 根据wifi名从扫描结果中获取BSSID，没有的话返回null
     */
    private  String getWifiBssid(String ssid) {
        // The ssid must be non-null, since ssid.equals is called on it for each scan entry.
        String bssid = null;

        WifiManager wifiService = (WifiManager) SDKContext.getInstance().getContext().
                getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults;
        try {
            // Reads the cached scan list; when one SSID is broadcast by several access points, the
            // first entry's BSSID is used.
            scanResults = wifiService.getScanResults();

            for (ScanResult scanResult : scanResults) {
                if (ssid.equals(scanResult.SSID)) {
                    bssid = scanResult.BSSID;
                    break;
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from getScanResults is caught and logged, and null is returned.
            e.printStackTrace();
        }

        return bssid;
    }

    @Override
    public void startOTAUpdate(final String deviceId, final String devTypeCode,
                               final boolean isForceU,final boolean isForceD,
                               final MSmartStepDataCallback<Bundle> callback){
        // Passes the arguments straight to OTAUpdateHelper; progress and errors arrive only
        // through the step callback.
        OTAUpdateHelper.getInstance().startOTAUpdate(SDKContext.getInstance().getContext(),
                deviceId, devTypeCode, isForceU, isForceD ,callback);
    }

    @Override
    public void queryDeviceCurrentVer(String deviceId, boolean isOffLine,
                                      MSmartStepDataCallback<Bundle> callback)  {
        // isOffLine is passed unchanged to the helper, which reports the version through the step
        // callback.
        OTAUpdateHelper.getInstance().getDeviceCurrentVer(SDKContext.getInstance().getContext(),
                deviceId, isOffLine, callback);
    }

    /**
     * Runs the database query on the calling thread and calls onComplete before returning; an
     * unknown code gives an empty list, never onError.
     */
    @Override
    public void getDeviceTypeName(String typeCode, MSmartDataCallback<List<Bundle>> callback){
        List<DeviceTypeName> devices = new ArrayList<DeviceTypeName>();

        // Example: "0xFF" or "0xff" loads every row through queryAll, while "0xAC" queries one row
        // and yields a list of zero or one Bundle.
        if(allTypesCode.equalsIgnoreCase(typeCode)){
            List<DeviceTypeName> reDevices = deviceTypeNameDao.queryAll();
            if(reDevices != null) {
                devices.addAll(reDevices);
            }
        }else{
            DeviceTypeName reDev = deviceTypeNameDao.query(typeCode);
            if(reDev != null) {
                devices.add(reDev);
            }
        }
        List<Bundle> result = new ArrayList<Bundle>();
        // Each entity is turned into a Bundle by ConvertUtils, so the output keeps the order the
        // DAO returned.
        for(DeviceTypeName typeNm:devices){
            result.add(ConvertUtils.convertDeviceTypeNameToBundle(typeNm));
        }
        callback.onComplete(result);
    }

    /**
     * These three fields are assigned in the constructor, not where they are declared.
     */
    public DeviceDao deviceDao;
    public DeviceRequest deviceRequest;
    public UserDeviceDao userDeviceDao;

    /**
     * Sends the rename to the server on executorService, updates local rows only after a
     * successful response, and then reports on the main thread.
     */
    @Override
    public void modifyDeviceInfo(final String  deviceId, final String  deviceName, final String deviceDecription, final MSmartCallback callback){
        new AsyncTask<Void,Void,MSmartErrorMessage>() {

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                MSmartErrorMessage errorMessage = null;

                // The row is read before the request; if it is null, the server is still updated
                // but no local row changes.
                Device deviceItem = deviceDao.queryByDeviceID(deviceId);

                // The IS_FAMILY_TYPE build flag picks the endpoint: family builds send both name
                // and description, other builds send only the name and ignore deviceDecription.
                if (BuildConfig.IS_FAMILY_TYPE) {
                    HttpSession<Void> httpSession = deviceRequest.getModifyDevInfoReqContext(deviceId, deviceName, deviceDecription).submitRequest(null);
                    if (httpSession.getResponse().isSuccess()) {
                        if (deviceItem != null) {
                            deviceItem.setDeviceName(deviceName);
                            deviceItem.setDeviceDescription(deviceDecription);
                            deviceDao.update(deviceItem);
                        }
                    } else {
                        // The error message is built from the failed HTTP response; local rows
                        // stay untouched.
                        errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                        LogUtils.e(tagName,"modify device failed! errorCode =" + errorMessage.getErrorCode()
                                + "message = " + errorMessage.getErrorMessage());
                    }
                } else {
                    HttpSession<Void> httpSession = deviceRequest.getModifyUserDevNameReqContext(deviceId, deviceName).submitRequest(null);
                    if (httpSession.getResponse().isSuccess()) {
                        if (deviceItem != null) {
                            deviceItem.setDeviceName(deviceName);
                            deviceDao.update(deviceItem);
                            // User-device rows are matched by the device's serial number, so every
                            // user entry for that device gets the new name.
                            List<UserDevice> itemSet = userDeviceDao.queryByDevice(deviceItem.getDeviceSN());
                            for (UserDevice item : itemSet) {
                                item.setDeviceName(deviceName);
                                userDeviceDao.update(item);
                            }
                        }
                    } else {
                        errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                        LogUtils.e(tagName,"modify device failed! errorCode =" + errorMessage.getErrorCode()
                                + "message = " + errorMessage.getErrorMessage());
                    }
                }

                // A null result means success; onPostExecute relies on this to choose between
                // onComplete and onError.
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage errorMessage) {
                super.onPostExecute(errorMessage);
                if (errorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(errorMessage);
                }
            }
        }.executeOnExecutor(executorService);
    }

}
