/*
 * Manages a user's family-scoped devices by pairing cloud requests with a local database mirror:
 * it binds, activates, lists, deletes and configures devices and syncs account data. The
 * asynchronous methods start an AsyncTask on the shared worker executor, run the HTTP calls and
 * DAO writes in doInBackground, and pass a Bundle, a list or an error to the caller's callback in
 * onPostExecute on the main thread. The list methods rebuild the device and family-device tables
 * and register each device with the DevicePoolManager singleton. State queries and data sending go
 * straight to DevicePoolManager and SendDataHelper, and dispatchSDKEvent routes SDK events by code
 * to a full sync, a pool release or storing a device.
 */
package com.branoro.msmartsdk.business.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.FamilyRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTypeListResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.family.AllFamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.family.Device2GBindResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyDevListResult;
import com.branoro.msmartsdk.access.cloud.response.family.FamilyListResult;
import com.branoro.msmartsdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.DeviceTypeNameDao;
import com.branoro.msmartsdk.access.dao.FamilyDao;
import com.branoro.msmartsdk.access.dao.FamilyDeviceDao;
import com.branoro.msmartsdk.access.dao.UserAccountDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserFamilyDao;
import com.branoro.msmartsdk.access.dao.UserFriendDao;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.entity.Family;
import com.branoro.msmartsdk.access.entity.FamilyDevice;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.access.entity.UserFamily;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.business.internal.tranport.SendDataHelper;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Adds the family layer on top of MSmartDeviceManagerImpl; the scan listener path relies on the
 * inherited mMainHandle to post results.
 */
public class MSmartFamilyDeviceManagerImpl extends MSmartDeviceManagerImpl implements MSmartFamilyDeviceManager {
   /**
    * Log tag passed to every LogUtils call in this class, so all messages here share the simple
    * class name.
    */
   public final String tag = MSmartFamilyDeviceManagerImpl.class.getSimpleName();

    /**
     * Worker executor from ThreadCache that every AsyncTask in this class is started on with
     * executeOnExecutor; onPostExecute still delivers results on the main thread.
     */
    public ExecutorService executor = ThreadCache.getWorkerThread();

    /**
     * Monitor held while getAllDeviceListFromLocal reads the device and family-device tables and
     * while the list methods delete and refill them, so that reader does not see the gap between a
     * delete and the following addBatch. syncFromServer, deleteDevice and dispatchSDKEvent write
     * the same tables without taking this lock.
     */
    public final Object lock = new Object();
    /**
     * Cloud request builders are created once in the constructor and reused by every call; each
     * builds a context whose submitRequest returns an HttpSession.
     */
    public FamilyRequest familyRequest;
    public DeviceRequest deviceRequest2;

    public UserRequest userRequest;

    /**
     * Device table, looked up by serial number through query/delete and by cloud device ID through
     * queryByDeviceID.
     */
    public DeviceDao deviceDao2;
    public UserFamilyDao userFamilyDao;

    /**
     * Link table between a family ID and a device serial number, with an activated flag that the
     * list and sync code sets from server data.
     */
    public FamilyDeviceDao familyDeviceDao;
    public FamilyDao familyDao;
    public UserAccountDao userAccountDao;
    public DeviceTypeNameDao deviceTypeNameDao;
    public UserFriendDao userFriendDao;

    public UserDao userDao;


    /**
     * Takes every DAO from the DBManager singleton at construction time, so DBManager has to be
     * ready before this manager is built. The three request objects are created here as well.
     */
    public MSmartFamilyDeviceManagerImpl(Context context) {
        super(context);

        deviceDao2 = DBManager.getInstance().getDeviceDao();
        userFamilyDao = DBManager.getInstance().getUserFamilyDao();
        familyDeviceDao = DBManager.getInstance().getFamilyDeviceDao();
        familyDao = DBManager.getInstance().getFamilyDao();
        userAccountDao = DBManager.getInstance().getUserAccountDao();
        deviceTypeNameDao = DBManager.getInstance().getDeviceTypeNameDao();
        userFriendDao = DBManager.getInstance().getUserFriendDao();
        userDao = DBManager.getInstance().getUserDao();

        familyRequest = new FamilyRequest();
        deviceRequest2 = new DeviceRequest();
        userRequest = new UserRequest();
    }

    /**
     * Reads the current user from SDKContext on every call instead of caching it, so the local
     * list methods follow a change of logged-in user.
     */
    private String getUserId() {
        return SDKContext.getInstance().getUserID();
    }

    /**
     * Fetches the cloud bind record for deviceID. Only a bindStatus equal to the string "1" counts
     * as success and yields a Bundle with familyId and familyName. Any other status, null
     * included, becomes error 16386 with the status in its text, and an HTTP failure becomes the
     * converted HTTP error.
     */
    @Override
    public void getDeviceBindInfo(final String deviceID, final MSmartDataCallback callback) {
        new AsyncTask< Void, Void, MSmartErrorMessage>() {

            // Fields of the anonymous task are set in doInBackground and read in onPostExecute;
            // AsyncTask makes those background writes visible on the main thread.
            MSmartErrorMessage errorMessage = null;
            Bundle bundle = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {

                // get bind info
                HttpSession<DeviceBindInfoResult> session = deviceRequest2.getDevBindInfoReqContext(deviceID).submitRequest(null);
                if (session.getResponse().isSuccess()) {
                    LogUtils.i(tag, "add device,get device bind info success! ");

                    // The constant comes first in equals, so a null bindStatus falls into the
                    // error branch instead of throwing.
                    if ("1".equals(session.getResponse().getResult().bindStatus)) {
                        bundle = new Bundle();
                        bundle.putString("familyId", session.getResponse().getResult().homegroupId);
                        bundle.putString("familyName", session.getResponse().getResult().homegroupName);
                    } else {
                        errorMessage = new MSmartErrorMessage(16386, "bind status is [" + session.getResponse().getResult().bindStatus + "] not family bind status[" + "1" + "]", null);
                    }

                } else {

                    errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
                    LogUtils.e(tag, "add device,get device bind info failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }

                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage messages) {
                super.onPostExecute(messages);

                // A null error means the success branch ran, so bundle has been filled at this
                // point.
                if (messages == null) {
                    callback.onComplete(bundle);
                } else {
                    callback.onError(messages);
                }

            }
        }.executeOnExecutor(executor);
    }

    /**
     * Activates a device that is already stored locally under deviceSN, placing it in familyID.
     * Steps: read the local row, call the activate-by-SN request with its name, type and model,
     * read the bind info using the returned bind ID, then update the device row, online state,
     * pool entry and family link. A failure of the bind-info step is only logged and the callback
     * still gets onComplete.
     */
    @Override
    public void activeDevice(final String deviceSN, final String familyID, final MSmartCallback callback) {
        new AsyncTask< Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {

                // The activation request needs the stored name, type and model, so a device that
                // is unknown locally stops here with the DB error and no request is sent.
                Device device = deviceDao2.query(deviceSN);
                if (device == null) {
                    errorMessage = ConvertUtils.getDBErrorMessage();
                    LogUtils.e(tag, "active device by SN failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                    return errorMessage;
                }

                HttpSession<BindDeviceResult> session = deviceRequest2.getActivateDevBySNReqContext(familyID, device.getDeviceSN(), device.getDeviceName(), device.getDeviceType0x(), device.getDeviceModelNum()).submitRequest(null);
                if (session.getResponse().isSuccess()) {
                    LogUtils.i(tag, "active device by SN success! ");
                    // The ID returned by activation becomes the device's cloud ID and is the key
                    // for the following bind-info request.
                    String bindID = session.getResponse().getResult().id;

                    // get bind info
                    HttpSession<DeviceBindInfoResult> session2 = deviceRequest2.getDevBindInfoReqContext(bindID).submitRequest(null);
                    if (session2.getResponse().isSuccess()) {
                        LogUtils.i(tag, "active device by SN: get bind info success! ");

                        // update local device info
                        Device device2 = deviceDao2.query(deviceSN);
                        if (device2 != null) {
                            device2.setDeviceID(bindID);

                            DevicePoolManager.getInstance().addDevice(device2);

                            // The online flag and the online/offline notification both follow the
                            // isOnline value in the bind info.
                            if (session2.getResponse().getResult().isOnline()) {
                                device2.setWanOnline(true);
                                ConvertUtils.notifyDeviceOnline(device2);
                            } else {
                                device2.setWanOnline(false);
                                ConvertUtils.notifyDeviceOffline(device2);
                            }

                            // Stores the new device ID and online flag together in one update.
                            deviceDao2.update(device2);
                        }

                        // update local family-device info
                        familyDeviceDao.deleteByDevice(session2.getResponse().getResult().sn);
                        FamilyDevice familyDevice2 = new FamilyDevice(familyID, session2.getResponse().getResult().sn);
                        familyDevice2.setActivated(true);
                        familyDeviceDao.add(familyDevice2);

                    } else {
                        // only logged; the activation itself is still reported as complete
                        MSmartErrorMessage httpErrorMessage = ConvertUtils.getHttpErrorMessage(session2.getResponse());
                        LogUtils.e(tag, "active device by SN: get bind info failed! errorCode =" + httpErrorMessage.getErrorCode() + "message = " + httpErrorMessage.getErrorMessage());
                    }

                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
                    LogUtils.e(tag, "active device by SN failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }

                // Still null when only the bind-info lookup failed, which reports the activation
                // as complete.
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage messages) {
                super.onPostExecute(messages);

                if (messages == null) {
                    callback.onComplete();
                } else {
                    callback.onError(messages);
                }

            }
        }.executeOnExecutor(executor);

    }

    /**
     * Reads only the local table and makes no cloud request; a missing row produces error 16385.
     * It takes the DAO from DBManager again instead of using deviceDao2, and does not hold lock.
     */
    @Override
    public void getDeviceByID(final String deviceID, final MSmartDataCallback<Bundle> callback) {
        new AsyncTask< Void, Void, Device>() {

            @Override
            protected Device doInBackground(Void... voids) {

                Device device2 = DBManager.getInstance().getDeviceDao().queryByDeviceID(deviceID);

                return device2;
            }

            @Override
            protected void onPostExecute(Device device) {
                if (device != null) {
                    // Both true flags are passed to convertDeviceToBundle the same way
                    // add2GDeviceByQRCode builds its result.
                    callback.onComplete(ConvertUtils.convertDeviceToBundle(device, true, true));
                } else {
                    callback.onError(new MSmartErrorMessage(16385));
                }
            }
        }.executeOnExecutor(executor);
    }


    /**
     * Checks the bind state of sn before Wi-Fi configuration begins. If bindStatus is "1", the
     * device already belongs to a family: the caller gets error 16386 with an empty message and a
     * Bundle naming that family, and configuration does not start. Any other status, null
     * included, lets onPostExecute start configuration with ssid and cmd. An HTTP failure ends the
     * call with the converted error.
     */
    @Override
    public void addDevice(final String sn, final String ssid, final String cmd, final MSmartStepDataCallback<Bundle> callback) {
        new AsyncTask< Void, Void, MSmartErrorMessage>() {
            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {

                // get bind info
                HttpSession<DeviceBindInfoResult> session = deviceRequest2.getDevBindInfoReqContext(sn).submitRequest(null);
                if (session.getResponse().isSuccess()) {
                    LogUtils.i(tag, "add device,get device bind info success! ");

                    if ("1".equals(session.getResponse().getResult().bindStatus)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("familyId", session.getResponse().getResult().homegroupId);
                        bundle.putString("familyName", session.getResponse().getResult().homegroupName);
                        // The family details travel inside the error object, so the caller can
                        // show which family already holds the device.
                        errorMessage = new MSmartErrorMessage(16386, "", bundle);
                    }


                } else {

                    errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
                    LogUtils.e(tag, "add device,get device bind info failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }

                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage messages) {
                super.onPostExecute(messages);

                // Configuration is started from the main thread and gets the caller's step
                // callback, so progress and the final result are reported by
                // DeviceConfiguredHelper, not by this task.
                if (messages == null) {
                    //config device
                    DeviceConfiguredHelper.getInstance().startConfigureDevice(SDKContext.getInstance().getContext(), ssid, cmd, callback);
                } else {
                    callback.onError(messages);
                }

            }
        }.executeOnExecutor(executor);
    }

    /**
     * Binds a 2G device whose serial number is extracted from the QR code text by
     * Util.getSNFromQRCode. On success the returned device is stored, linked to familyID as
     * activated, converted to the Bundle passed to onComplete, and added to the pool. An HTTP
     * failure returns the converted error and leaves local data unchanged.
     */
    @Override
    public void add2GDeviceByQRCode(final String QRCode, final String familyID, final MSmartDataCallback<Bundle> callback) {

        new AsyncTask< Void, Void, MSmartErrorMessage>() {

            Bundle bundle;
            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {

                String sn = Util.getSNFromQRCode(QRCode);

                HttpSession<Device2GBindResult> session = deviceRequest2.bind2GDeviceResultRequestContext(sn, familyID).submitRequest(null);
                if (session.getResponse().isSuccess()) {
                    LogUtils.i(tag, "active 2G device by Qr code success! ");

                    // update local device info
                    Device device = session.getResponse().getResult().getDevice();
                    // The device object comes from the server response, so its fields replace
                    // whatever was stored for that serial number.
                    deviceDao2.addOrUpdate(device);

                    // update local family-device info
                    FamilyDevice familyDevice = new FamilyDevice();
                    familyDevice.setActivated(true);
                    familyDevice.setFamilyID(familyID);
                    familyDevice.setDeviceSN(device.getDeviceSN());
                    familyDeviceDao.addOrUpdate(familyDevice);

                    // The Bundle is built before the device goes into the pool and is the value
                    // later passed to onComplete.
                    bundle = ConvertUtils.convertDeviceToBundle(device, true, true);

                    DevicePoolManager.getInstance().addDevice(device);
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
                    LogUtils.e(tag, "active 2G device by Qr code failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }

                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage messages) {
                super.onPostExecute(messages);

                if (messages == null) {
                    callback.onComplete(bundle);
                } else {
                    callback.onError(messages);
                }

            }
        }.executeOnExecutor(executor);

    }

    /**
     * Starts the configured-device scan and forwards each updated result list to the listener.
     * Scan errors are dropped without being passed on.
     */
    @Override
    public void registerDeviceScanListener(final MSmartDeviceManager.DeviceScanListener listener) {
        DeviceConfiguredHelper.getInstance().startScanConfiguredDevice(new MSmartDataCallback<List<Bundle>>() {
            @Override
            public void onComplete(List<Bundle> bundles) {
                // The callback may run off the main thread, so it only hands the list to
                // notifyListUpdate.
                notifyListUpdate(bundles);
            }

            // Empty on purpose in effect: errors from the scan never reach the listener.
            @Override
            public void onError(MSmartErrorMessage error) {

            }

            private void notifyListUpdate(final List<Bundle> bundles) {
                // Posting through mMainHandle runs onScanDeviceListUpdate on that handler's thread
                // instead of the scanning thread.
                mMainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanDeviceListUpdate(bundles);
                    }
                });
            }
        });
    }

    /**
     * The listener argument is not used; the call stops the whole scan, whichever listener was
     * registered.
     */
    @Override
    public void removeDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        DeviceConfiguredHelper.getInstance().stopScanConfiguredDevice();
    }

    /**
     * Builds the device list synchronously on the calling thread from local data only: current
     * user to user-family rows, to family-device links, to the device row for each link's serial
     * number. Each Bundle carries the link's activated flag and family ID. The reads run under
     * lock so they cannot overlap a delete-and-refill in the list methods. Devices are not added
     * to the pool here.
     */
    @Override
    public List<Bundle> getAllDeviceListFromLocal() {
        List<Bundle> deviceInfos = new ArrayList<Bundle>();

        synchronized (lock) {
            List<UserFamily> userFamilies = userFamilyDao.queryByUser(getUserId());

            for (UserFamily userFamily : userFamilies) {

                List<FamilyDevice> familyDevices = familyDeviceDao.queryByFamily(userFamily.getFamilyID());

                for (FamilyDevice familyDevice : familyDevices) {

                    Device device = deviceDao2.query(familyDevice.getDeviceSN());
                    deviceInfos.add(ConvertUtils.convertDataFamilyDeviceToBundle(device, true, familyDevice.isActivated(), familyDevice.getFamilyID()));
                }
            }

        }


        return deviceInfos;
    }

    /**
     * Loads the device list of every family from the cloud, rewrites both local tables from it,
     * and registers each device with the pool and SstInitManager. If the request fails, the same
     * list is built from local tables instead. The caller always gets onComplete, possibly with an
     * empty list; the HTTP error is only logged.
     */
    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask< Void, Void, MSmartErrorMessage>() {

            List<Bundle> deviceInfos = new ArrayList<Bundle>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {

                HttpSession<AllFamilyDevListResult> session = deviceRequest2.getAllFamilyDevReqContext().submitRequest(null);
                if (session.getResponse().isSuccess()) {
                    LogUtils.i(tag, "get all family device list success! ");

                    final AllFamilyDevListResult result = session.getResponse().getResult();
                    List<Device> devices = new ArrayList<Device>();
                    List<FamilyDevice> familyDevices = new ArrayList<FamilyDevice>();
                    // Both tables are cleared under lock before anything is inserted, even when
                    // homeList is null or empty, so an empty server answer leaves the local cache
                    // empty.
                    synchronized (lock) {
                        familyDeviceDao.deleteAll();
                        deviceDao2.deleteAll();



                        if (result.homeList != null && !result.homeList.isEmpty()) {

                            for (AllFamilyDevListResult.FamilyDevice family : result.homeList) {

                                if (family.applianceList != null && !family.applianceList.isEmpty()) {

                                    for (AllFamilyDevListResult.Device device : family.applianceList) {

                                        (deviceInfos).add(ConvertUtils.convertDataFamilyDeviceToBundle(device.getDevice(), true, device.isActive(), family.homegroupId));


                                        // Each device goes into the pool and has its ID and serial
                                        // number passed to SstInitManager as it is read, before
                                        // the batch insert below.
                                        DevicePoolManager.getInstance().addDevice(device.getDevice());
                                        SstInitManager.getInstance().initDeviceIDAndSn(device.getDevice().getDeviceID(),device.getDevice().getDeviceSN());

                                        devices.add(device.getDevice());

                                        FamilyDevice familyDevice2 = new FamilyDevice(family.homegroupId, device.getDevice().getDeviceSN());
                                        familyDevice2.setActivated(device.isActive());
                                        familyDevices.add(familyDevice2);

                                    }
                                }


                            }


                            // The batch inserts run after the loop but still inside lock and the
                            // non-empty check, so readers see either the old rows or the full new
                            // set.
                            deviceDao2.addBatch(devices);
                            familyDeviceDao.addBatch(familyDevices);

                        }

                    }


                } else {


                    // Fallback path: reads the local tables without taking lock, walking user to
                    // families to links to device rows.
                    MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
                    LogUtils.e(tag, "get all family device list failed,so data from SQL! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());

                    List<UserFamily> userFamilies = userFamilyDao.queryByUser(getUserId());

                    for (UserFamily userFamily : userFamilies) {

                        List<FamilyDevice> familyDevices = familyDeviceDao.queryByFamily(userFamily.getFamilyID());

                        for (FamilyDevice familyDevice : familyDevices) {

                            Device device = deviceDao2.query(familyDevice.getDeviceSN());

                            // Links whose device row is missing are skipped, so the fallback list
                            // can be shorter than the link table.
                            if (device != null) {
                                DevicePoolManager.getInstance().addDevice(device);
                                SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(),device.getDeviceSN());
                                (deviceInfos).add(ConvertUtils.convertDataFamilyDeviceToBundle(device, true,
                                        familyDevice.isActivated(),
                                        familyDevice.getFamilyID()));
                            }

                        }
                    }



                }

                // Null on both paths, so onPostExecute always calls onComplete with the list
                // gathered so far.
                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage messages) {
                super.onPostExecute(messages);

                if (messages == null) {
                    callback.onComplete(deviceInfos);
                } else {
                    callback.onError(messages);
                }

            }
        }.executeOnExecutor(executor);
    }

    /**
     * Same remote-first pattern as getAllDeviceList, limited to one family. On success with a
     * non-empty list, the family's old device rows and links are replaced and each device is
     * registered with the pool and SstInitManager. A successful but empty list changes no local
     * data and returns an empty list. On HTTP failure the family's local links and rows are used.
     * Bundles come from convertDeviceToBundle, so they carry no family ID.
     */
    @Override
    public void getFamilyDeviceList(final String familyID, final MSmartDataCallback<List<Bundle>> callback) {
        new AsyncTask< Void, Void, MSmartErrorMessage>() {
            List<Bundle> deviceInfos = new ArrayList<Bundle>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {

                HttpSession<FamilyDevListResult> session = deviceRequest2.getFamilyDevListReqContext(familyID).submitRequest(null);
                if (session.getResponse().isSuccess()) {
                    LogUtils.i(tag, "get family device list success! ");
                    final FamilyDevListResult result = session.getResponse().getResult();

                    synchronized (lock) {

                        if (result.list != null && !result.list.isEmpty()) {

                            // delete local and update local family device record
                            List<FamilyDevice> oldFamilyDevices = familyDeviceDao.queryByFamily(familyID);
                            for (FamilyDevice familyDevice : oldFamilyDevices) {
                                deviceDao2.delete(familyDevice.getDeviceSN());
                            }

                            familyDeviceDao.deleteByFamily(familyID);

                            List<Device> devices = new ArrayList<Device>();
                            List<FamilyDevice> familyDevices = new ArrayList<FamilyDevice>();

                            for (FamilyDevListResult.Device device : result.list) {
                                (deviceInfos).add(ConvertUtils.convertDeviceToBundle(device.getDevice(), true, device.isActive()));

                                DevicePoolManager.getInstance().addDevice(device.getDevice());
                                SstInitManager.getInstance().initDeviceIDAndSn(device.getDevice().getDeviceID(),device.getDevice().getDeviceSN());

                                devices.add(device.getDevice());

                                FamilyDevice familyDevice2 = new FamilyDevice(familyID, device.getDevice().getDeviceSN());
                                familyDevice2.setActivated(device.isActive());
                                familyDevices.add(familyDevice2);

                            }

                            deviceDao2.addBatch(devices);
                            familyDeviceDao.addBatch(familyDevices);


                        }


                    }





                } else {


                    MSmartErrorMessage errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
                    LogUtils.e(tag, "get family device list failed!so data from SQL, errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());


                    // Fallback reads only this family's links, without lock, and skips links whose
                    // device row is missing.
                    List<FamilyDevice> familyDevices = familyDeviceDao.queryByFamily(familyID);



                    for (FamilyDevice familyDevice : familyDevices) {

                        Device device = deviceDao2.query(familyDevice.getDeviceSN());

                        if (device != null) {
                            DevicePoolManager.getInstance().addDevice(device);
                            SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(),device.getDeviceSN());
                            (deviceInfos).add(ConvertUtils.convertDeviceToBundle(device, true,
                                    familyDevice.isActivated()));
                        }


                    }

                }

                // Null on both paths, so the callback always gets onComplete; an HTTP failure only
                // affects where the data came from.
                return null;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage messages) {
                super.onPostExecute(messages);

                if (messages == null) {
                    callback.onComplete(deviceInfos);
                } else {
                    callback.onError(messages);
                }

            }
        }.executeOnExecutor(executor);
    }

    /**
     * Hands the raw payload and callback straight to SendDataHelper; nothing is queued or stored
     * here.
     */
    @Override
    public void sendDeviceData(String deviceInfo, byte[] pValue, MSmartDataCallback<byte[]> callback) {
        SendDataHelper.sendDevData(deviceInfo, pValue, callback);
    }

    /**
     * Delegates to the pool; isLocal is passed through unchanged.
     */
    @Override
    public void queryDeviceStateByDeviceID(final String deviceID,final boolean isLocal, final MSmartDataCallback<Map> callback) {
        DevicePoolManager.getInstance().queryDeviceByDeviceId(deviceID, isLocal, callback);
    }

    @Override
    public void updateDeviceStateByDeviceID(String deviceID, Map pMap, MSmartDataCallback<Map> callback) {
        DevicePoolManager.getInstance().updateDeviceStateByDeviceId(deviceID, pMap, callback);
    }

    /**
     * Synchronous read of the pool's cached state for deviceID, with no network or database access
     * here.
     */
    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceID) {
        return DevicePoolManager.getInstance().getCacheDeviceStateByDeviceId(deviceID);
    }

    /**
     * Deletes the device in the cloud first; only after success does it remove the local links,
     * the device row and the pool entry by serial number, then sends an offline notification. If
     * no local row has that device ID, the call still completes with no local change. A failed
     * cloud delete leaves local data as it was.
     */
    @Override
    public void deleteDevice(final String deviceID, final MSmartCallback callback) {
        new AsyncTask< Void, Void, MSmartErrorMessage>() {

            MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... voids) {

                HttpSession<Void> session = deviceRequest2.deleteDeviceResultRequestContext(deviceID).submitRequest(null);
                if (session.getResponse().isSuccess()) {
                    LogUtils.i(tag, "delete device success! ");

                    Device device = deviceDao2.queryByDeviceID(deviceID);
                    if (device != null) {
                        // Order: links by serial number, the device row, the pool entry, then the
                        // offline notification, which still has the device object read before
                        // deletion.
                        familyDeviceDao.deleteByDevice(device.getDeviceSN());
                        deviceDao2.delete(device.getDeviceSN());
                        DevicePoolManager.getInstance().removeDeviceBySN(device.getDeviceSN());
                        ConvertUtils.notifyDeviceOffline(device);
                    }


                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
                    LogUtils.e(tag, "delete device failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }

                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage messages) {
                super.onPostExecute(messages);

                if (messages == null) {
                    callback.onComplete();
                } else {
                    callback.onError(messages);
                }

            }
        }.executeOnExecutor(executor);
    }

    /**
     * Stops the configuration that addDevice started through DeviceConfiguredHelper.
     */
    @Override
    public void stopAddDevice() {
        DeviceConfiguredHelper.getInstance().stopConfigureDevice();
    }

    /**
     * Handles the event synchronously on the calling thread and returns null for success and for
     * any code without a case. Codes 4097 and 4101 make the same blocking submitRequest calls that
     * the other methods only make inside doInBackground. Codes 4100 and 4101 throw
     * IllegalArgumentException when the extra data has no "device".
     */
    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent msdkEvent) {
        MSmartErrorMessage errorMessage = null;
        switch (msdkEvent.eventCode) {
            // sync local data from server
            case 4097: {
                // syncFromServer always returns null, so this case never reports an error.
                errorMessage = syncFromServer();
            }
            break;

            // release the device pool
            case 4098:{
                DevicePoolManager.getInstance().release();
            }
            break;

            // store a device found locally
            case 4100: {
                // Reads the device and optional scan result from the event's extra Bundle under
                // the keys "device" and "deviceScanResult".
                Device device = (Device) msdkEvent.getExtraData().getSerializable("device");
                LogUtils.i(tag, "mDevice:" + device);
                DeviceScanResult deviceScanResult = (DeviceScanResult) msdkEvent.getExtraData().getSerializable("deviceScanResult");

                if (device == null) {
                    throw new IllegalArgumentException("Illegal params!");
                }

                if (deviceScanResult != null) {
                    // When a scan result is present, the name derived from it replaces the
                    // device's name before storage.
                    device.setDeviceName(Utils.getDeviceName(deviceScanResult));
                }

                boolean isSuccess = deviceDao2.addOrUpdate(device);

                if (isSuccess) {
                    String familyId = null;
                    // The presence of the key decides, not its value: an event with "familyId"
                    // mapped to null links the device to a null family instead of the current
                    // family.
                    if (msdkEvent.getExtraData().containsKey("familyId")) {
                        familyId = msdkEvent.getExtraData().getString("familyId");
                    } else {
                        familyId = SDKContext.getInstance().getCurrentFamilyId();
                    }

                    // The link is stored without calling setActivated, unlike the activation
                    // paths.
                    FamilyDevice familyDevice = new FamilyDevice(familyId, device.getDeviceSN());
                    isSuccess = familyDeviceDao.addOrUpdate(familyDevice);
                }

                // A failure of the device write or of the link write gives the same error 5377 "DB
                // ERROR".
                if (!isSuccess) {
                    errorMessage = new MSmartErrorMessage(5377,"DB ERROR", null);
                }
            }
            break;

            // activate the device on the server and store it
            case 4101: {
                // Sequence: take the device and family as in 4100, activate by serial number in
                // the cloud, store the device with its new ID and a link, then read the bind info
                // to set online state and mark the link activated.
                Device device = (Device) msdkEvent.getExtraData().getSerializable("device");

                if (device == null) {
                    throw new IllegalArgumentException("Illegal params!");
                }


                DeviceScanResult deviceScanResult = (DeviceScanResult) msdkEvent.getExtraData().getSerializable("deviceScanResult");
                if (deviceScanResult != null) {
                    device.setDeviceName(Utils.getDeviceName(deviceScanResult));
                }

                String familyId = null;
                if (msdkEvent.getExtraData().containsKey("familyId")) {
                    familyId = msdkEvent.getExtraData().getString("familyId");
                } else {
                    familyId = SDKContext.getInstance().getCurrentFamilyId();
                }

                HttpSession<BindDeviceResult> session = deviceRequest2.getActivateDevBySNReqContext(familyId, device.getDeviceSN(), device.getDeviceName(),
                        device.getDeviceType0x(), device.getDeviceModelNum()).submitRequest(null);

                if (session.getResponse().isSuccess()) {
                    LogUtils.i(tag, "active device by SN success! ");
                    String bindID = session.getResponse().getResult().id;
                    // The bind ID from activation replaces the device ID before storage and is
                    // used for the bind-info request below.
                    device.setDeviceID(bindID);

                    // If the device write fails, the link is skipped but processing goes on to the
                    // bind-info request.
                    boolean isSuccess = deviceDao2.addOrUpdate(device);
                    if (isSuccess) {
                        FamilyDevice familyDevice = new FamilyDevice(familyId, device.getDeviceSN());
                        isSuccess = familyDeviceDao.addOrUpdate(familyDevice);

                        if (!isSuccess) {
                            // A failed link write removes the just-stored device row; break leaves
                            // the whole switch, skipping the bind-info step and returning 5377.
                            deviceDao2.delete(device.getDeviceSN());
                            errorMessage = new MSmartErrorMessage(5377,"DB ERROR",null);
                            break;
                        }
                    }


                    // get bind info
                    HttpSession<DeviceBindInfoResult> session2 = deviceRequest2.getDevBindInfoReqContext(device.getDeviceID()).submitRequest(null);

                    if (session2.getResponse().isSuccess()) {
                        LogUtils.i(tag, "get bind info success! " + device);
                        LogUtils.i(tag, "get bind info success! isOnline:" + session2.getResponse().getResult().isOnline());
                        // Online state and the online/offline notification follow isOnline, and
                        // the updated flag is stored at the next update call.
                        if (session2.getResponse().getResult().isOnline()) {
                            device.setWanOnline(true);
                            ConvertUtils.notifyDeviceOnline(device);

                        } else {
                            device.setWanOnline(false);
                            ConvertUtils.notifyDeviceOffline(device);
                        }
                        deviceDao2.update(device);

                        // update local family-device info
                        FamilyDevice familyDevice2 = new FamilyDevice(SDKContext.getInstance().getCurrentFamilyId(), device.getDeviceSN());
                        familyDevice2.setActivated(true);
                        familyDeviceDao.addOrUpdate(familyDevice2);

                    } else {

                        // only logged; the event is still reported as handled
                        MSmartErrorMessage httpErrorMessage = ConvertUtils.getHttpErrorMessage(session2.getResponse());
                        LogUtils.e(tag, "active device by SN: get bind info failed! errorCode =" + httpErrorMessage.getErrorCode() + "message = " + httpErrorMessage.getErrorMessage());
                    }
                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(session.getResponse());
                    LogUtils.e(tag, "active device by SN failed! errorCode =" + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
            }
            break;
        }

        return errorMessage;

    }

    /**
     * Rebuilds local account data from the server. It resets the pool, clears the type-name,
     * account, user, family, friend and user-family tables, and trims devices and links as
     * described below. Then it sends four requests and stores each successful result on its own.
     * It is synchronized on this instance, not on lock, and always returns null.
     */
    private synchronized MSmartErrorMessage syncFromServer() {
        /****************************************************************/
        // init or clean localdevice data pool
        DevicePoolManager.getInstance().init();
        /****************************************************************/

        deviceTypeNameDao.deleteAll();
        userAccountDao.deleteAll();
        userDao.deleteAll();
        familyDao.deleteAll();
        userFriendDao.deleteAll();

        userFamilyDao.deleteAll();

        // Links marked activated are deleted together with their device rows. Links not activated
        // are kept, and their serial numbers go into deviceSNHasBound.
        List<FamilyDevice> familyDevices = familyDeviceDao.queryAll();

        List<String> deviceSNHasBound = new ArrayList<>();
        for (FamilyDevice familyDevice : familyDevices) {
            if (familyDevice.isActivated()) {
                familyDeviceDao.delete(familyDevice);
                deviceDao2.delete(familyDevice.getDeviceSN());
            } else {
                deviceSNHasBound.add(familyDevice.getDeviceSN());
            }
        }

        // Example: links for A (activated) and B (not activated). A's link and row are deleted;
        // B's link stays but its device row is deleted here because B is in deviceSNHasBound.
        // Later, a server device with serial B takes the update path, and serial A takes the add
        // path.
        List<Device> devices = deviceDao2.queryAll();
        if (devices != null && !devices.isEmpty()) {
            for (Device d : devices) {
                if (deviceSNHasBound.contains(d.getDeviceSN())) {
                    deviceDao2.delete(d.getDeviceSN());
                }
            }
        }

        // Only the in-memory list is cleared here; the table rows were handled above.
        familyDevices.clear();

        // All four requests finish before any result is stored. A failed request only skips its
        // own section, so partial data can remain after a sync.
        HttpSession<DeviceTypeListResult> sessionDeviceList = deviceRequest2.getAllDevTypeReqContext().submitRequest(null);
        HttpSession<UserInfoResult> sessionUserInfo = userRequest.getUserInfoRequestContext().submitRequest(null);
        HttpSession<FamilyListResult> sessionFamilies = familyRequest.getFamilyListReqContext().submitRequest(null);
        HttpSession<AllFamilyDevListResult> sessionFamilyDevices = deviceRequest2.getAllFamilyDevReqContext().submitRequest(null);

        if (sessionDeviceList.getResponse().isSuccess()) {

            List<DeviceTypeListResult.DeviceType> deviceTypeList =  sessionDeviceList.getResponse().getResult().list;
            if (deviceTypeList != null && !deviceTypeList.isEmpty()) {

                List<DeviceTypeName> deviceTypes =  new ArrayList<>();
                // Each server device type becomes one DeviceTypeName row, and they are inserted
                // together in one batch.
                for (DeviceTypeListResult.DeviceType de : deviceTypeList) {
                    DeviceTypeName deviceType = new DeviceTypeName();
                    deviceType.setDeviceType(de.type);
                    deviceType.setDeviceTypeName(de.name);
                    deviceTypes.add(deviceType);
                }

                deviceTypeNameDao.addBatch(deviceTypes);

                deviceTypeList.clear();

            }
        }

        if (sessionUserInfo.getResponse().isSuccess()) {
            UserInfoResult result = sessionUserInfo.getResponse().getResult();

            User user = new User();
            // The user ID comes from SDKContext, not from the response; the remaining profile
            // fields are copied one by one from the response.
            user.setUserID(SDKContext.getInstance().getUserID());
            user.setUserMobile(result.mobile);
            user.setUserEmail(result.email);
            user.setUserAddress(result.address);
            user.setUserAge(result.age);
            user.setUserNickName(result.nickname);
            user.setUserSignature(result.signature);
            user.setUserSex(result.sex);
            user.setUserTelephone(result.phone);
            userDao.add(user);
        }

        if (sessionFamilies.getResponse().isSuccess()) {
            List<FamilyListResult.Family> familyList =  sessionFamilies.getResponse().getResult().list;

            if (familyList != null && !familyList.isEmpty()) {

                // Each family becomes a Family row plus a UserFamily row for the current user,
                // carrying the default flag and role ID from the server.
                for (FamilyListResult.Family family : familyList) {
                    Family family2 = new Family();
                    family2.setFamilyID(family.id);
                    family2.setFamilyName(family.name);
                    family2.setFamilyNumber(family.number);
                    family2.setFamilyCreateTime(family.createTime);
                    family2.setFamilyCoordinate(family.coordinate);
                    family2.setFamilyAddress(family.address);
                    family2.setFamilyDescription(family.des);
                    familyDao.add(family2);

                    UserFamily userFamily = new UserFamily();
                    userFamily.setFamilyID(family.id);
                    userFamily.setUserID(SDKContext.getInstance().getUserID());
                    userFamily.setDefaultFamily(family.isDefault());
                    userFamily.setRoleID(family.roleId);
                    userFamilyDao.add(userFamily);

                    // Every family marked default becomes the current family in turn, so with
                    // several defaults the last one wins, and with none the current family ID is
                    // left as it was.
                    if (family.isDefault()) {
                        SDKContext.getInstance().setCurrentFamilyId(family.id);
                    }

                }

            }


        }

        if (sessionFamilyDevices.getResponse().isSuccess()) {
            List<AllFamilyDevListResult.FamilyDevice> familyList = sessionFamilyDevices.getResponse().getResult().homeList;
            if (familyList != null && !familyList.isEmpty()) {
                for (AllFamilyDevListResult.FamilyDevice family : familyList) {

                    if (family.applianceList != null && !family.applianceList.isEmpty()) {

                        for (AllFamilyDevListResult.Device d : family.applianceList) {


                            // Every device from the server gets a link marked activated in its
                            // homegroup.
                            Device dd =  d.getDevice();
                            FamilyDevice fd = new FamilyDevice();
                            fd.setActivated(true);
                            fd.setFamilyID(family.homegroupId);
                            fd.setDeviceSN(dd.getDeviceSN());
                            // Serial numbers collected in deviceSNHasBound use update for both the
                            // device and the link; all others are inserted with add.
                            if (deviceSNHasBound.contains(dd.getDeviceSN())) {
                                deviceDao2.update(dd);
                                familyDeviceDao.update(fd);
                            }else {
                                deviceDao2.add(dd);
                                familyDeviceDao.add(fd);
                            }
                            }
                        }
                    }
                }
            }


        // Null whatever the individual request results were, so the caller of event 4097 sees
        // success.
        return null;
    }

}
