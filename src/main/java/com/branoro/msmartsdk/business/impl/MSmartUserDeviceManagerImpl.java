/*
 * Implements the user-device operations of the SDK on top of MSmartDeviceManagerImpl. Most public
 * operations wrap one or more cloud requests (bind, bind info, share, invite, unbind, device and
 * share-user lists) in an AsyncTask run on a cached thread pool, mirror successful results into
 * the local DAO tables and the DevicePoolManager, and report back in onPostExecute through
 * MSmartCallback or MSmartDataCallback. Every task uses the same convention: a null
 * MSmartErrorMessage from doInBackground means success, and a non-null one, usually built by
 * ConvertUtils from the HTTP response, goes to onError. dispatchSDKEvent routes SDK event codes
 * synchronously: 4097 runs syncDataAfterLogin, which clears and rebuilds the local tables from
 * three cloud requests, 4098 releases the device pool, and 4100 and 4101 store scanned devices.
 * State queries, state updates and raw data sends are handed straight to DevicePoolManager and
 * SendDataHelper.
 */
package com.branoro.msmartsdk.business.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.DeviceListB2B;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.DeviceBindInfoResult;
import com.branoro.msmartsdk.access.cloud.response.DeviceTypeListResult;
import com.branoro.msmartsdk.access.cloud.response.UserDeviceListResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.user.BindDeviceResult;
import com.branoro.msmartsdk.access.cloud.response.user.DeviceShareUserListResult;
import com.branoro.msmartsdk.access.common.SecondGateWayUtils;
import com.branoro.msmartsdk.access.common.ThreadCache;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.DeviceDao;
import com.branoro.msmartsdk.access.dao.DeviceTypeNameDao;
import com.branoro.msmartsdk.access.dao.UserAccountDao;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.access.dao.UserDeviceDao;
import com.branoro.msmartsdk.access.dao.UserFriendDao;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.entity.User;
import com.branoro.msmartsdk.access.entity.UserDevice;
import com.branoro.msmartsdk.access.entity.UserFriend;
import com.branoro.msmartsdk.access.local.SstInitManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.business.internal.tranport.SendDataHelper;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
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
 * 用户设备管理接口实现
 */

public class MSmartUserDeviceManagerImpl extends MSmartDeviceManagerImpl implements MSmartUserDeviceManager {
    public final String logTag = MSmartUserDeviceManagerImpl.class.getSimpleName();
    /**
     * Shared cached pool that every AsyncTask here is started on through executeOnExecutor. Tasks
     * from different calls therefore run in parallel instead of one after another on AsyncTask's
     * default serial executor.
     */
    public ExecutorService threadPool = ThreadCache.getCacheThreadPool();
    /**
     * Request builders and DAOs are created or fetched once in the constructor, and every task
     * started by this instance reuses them.
     */
    public DeviceRequest deviceRequest;
    public UserRequest userRequest;
    public UserDao userDao;
    public DeviceDao deviceDao;
    public UserFriendDao userFriendDao;
    public UserDeviceDao userDeviceDao;
    public UserAccountDao userAccountDao;
    public DeviceTypeNameDao deviceTypeNameDao;

    /**
     * Creates the two request builders and takes each DAO from the DBManager singleton, so
     * DBManager must already be usable when this manager is constructed.
     */
    public MSmartUserDeviceManagerImpl(Context context) {
        super(context);
        // mContext is inherited from the parent manager, and this assigns the same context the
        // parent constructor received.
        mContext = context;
        deviceRequest = new DeviceRequest();
        userRequest = new UserRequest();
        userDao = DBManager.getInstance().getUserDao();
        deviceDao = DBManager.getInstance().getDeviceDao();
        userFriendDao = DBManager.getInstance().getUserFriendDao();
        userDeviceDao = DBManager.getInstance().getUserDeviceDao();
        userAccountDao = DBManager.getInstance().getUserAccountDao();
        deviceTypeNameDao = DBManager.getInstance().getDeviceTypeNameDao();
    }

    /**
     * Reads the user id from SDKContext at the moment of the call, so a background task records
     * links for whichever user is current when it runs, not when it was started.
     */
    private String getUserId() {
        return SDKContext.getInstance().getUserID();
    }

    /**
     * Binds a device that is already stored locally under deviceSn. It sends a bind request built
     * from the stored fields, takes the id the cloud returns, fetches bind info for that id, and
     * stores the returned device and a link row for the current user. Only a failure of the first
     * request or the local lookup reaches onError; a failed bind-info request is only logged, so
     * the callback still gets onComplete.
     */
    @Override
    public void activeDevice(final String deviceSn, final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;
            // Cloud-assigned binding id, filled in from the bind response and then used as the
            // device id for the bind-info request.
            private String bindId = "";

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // A device that was never stored locally gives a DB error without any network
                // request.
                Device device = deviceDao.query(deviceSn);
                if (device == null) {
                    return ConvertUtils.getDBErrorMessage();
                }
                HttpSession<BindDeviceResult> bindDevSession = deviceRequest.
                        getBindDevReqContext(device.getDeviceSN(), device.getDeviceName(),
                                device.getDeviceType0x(), device.getDeviceModelNum(),
                                device.getDeviceDescription()).
                        submitRequest(null);
                if (bindDevSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "bind device success!");
                    // The id returned by the bind request becomes both the key for the bind-info
                    // request and the device id written onto the returned device.
                    bindId = bindDevSession.getResponse().getResult().id;

                    HttpSession<DeviceBindInfoResult> bindInfoSession = deviceRequest.
                            getDevBindInfoReqContext(bindId).
                            submitRequest(null);
                    if (bindInfoSession.getResponse().isSuccess()) {
                        LogUtils.i(logTag, "bind device：get bind info success! ");
                        DeviceBindInfoResult result = bindInfoSession.getResponse().getResult();
                        Device bindDevice = result.getDevice();
                        // A successful bind-info response without a device body leaves the
                        // database and pool untouched but is still reported as success.
                        if (bindDevice != null) {
                            bindDevice.setDeviceID(bindId);
                            DevicePoolManager.getInstance().addDevice(bindDevice);
                            // The online flag from bind info decides whether an online or an
                            // offline notification is sent, and the same flag is saved with the
                            // device row.
                            if (result.isOnline()) {
                                bindDevice.setWanOnline(true);
                                ConvertUtils.notifyDeviceOnline(device);
                            } else {
                                bindDevice.setWanOnline(false);
                                ConvertUtils.notifyDeviceOffline(device);
                            }
                            // The device row is written first and the user-device link after it;
                            // both use addOrUpdate, so repeating the bind overwrites the earlier
                            // rows instead of adding duplicates.
                            deviceDao.addOrUpdate(bindDevice);
                            UserDevice userDevice = new UserDevice();
                            userDevice.setUserID(getUserId());
                            userDevice.setDeviceName(bindDevice.getDeviceName());
                            userDevice.setDeviceSN(bindDevice.getDeviceSN());
                            // The link counts as bound only when bindStatus is exactly the string
                            // "2"; any other value, including null, stores false.
                            userDevice.setBind("2".equals(result.bindStatus));
                            // Role "1003" is the value getAllDeviceListFromLocal compares against
                            // when filling the same converter argument the cloud path fills from
                            // isOwner().
                            userDevice.setRoleID("1003");
                            userDeviceDao.addOrUpdate(userDevice);
                        }
                    } else {
                        MSmartErrorMessage message = ConvertUtils.
                                getHttpErrorMessage(bindInfoSession.getResponse());
                        LogUtils.e(logTag, "bind device：get bind info failed! errorCode ="
                                + message.getErrorCode() + "message = " + message.getErrorMessage());
                    }

                } else {
                    errorMessage = ConvertUtils.
                            getHttpErrorMessage(bindDevSession.getResponse());
                    LogUtils.e(logTag, "bind device failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                // Still null on every success path, including a failed bind-info request, which
                // the caller sees as onComplete.
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                // onPostExecute runs on the main thread, so callbacks arrive there even though the
                // HTTP work ran on the pool.
                if (smartErrorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(smartErrorMessage);
                }
            }
        };

        // An empty Void array is passed because doInBackground ignores its parameters.
        asyncTask.executeOnExecutor(threadPool, new Void[0]);
    }

    /**
     * Same bind flow as activeDevice, but the device is built in memory from the caller's SN, name
     * and type instead of being read from the database, so no prior local row is needed. Model
     * number and description are sent as null. Notifications here use the device returned by bind
     * info.
     */
    @Override
    public void activeDeviceBySn(final String deviceSn, final String deviceName,
                                 final String deviceType, final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;
            // Starts as null rather than the empty string used in activeDevice; it is only read
            // after a successful bind response sets it.
            private String bindId = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                // This Device exists only to build the request; it is never stored, and what is
                // stored later comes from the bind-info response.
                Device device = new Device();
                device.setDeviceSN(deviceSn);
                device.setDeviceName(deviceName);
                device.setDeviceType(deviceType);
                // getDeviceType0x is read from the type just set with setDeviceType, so the
                // request carries the caller's type in whatever form that getter produces.
                HttpSession<BindDeviceResult> bindDevSession = deviceRequest.
                        getBindDevReqContext(device.getDeviceSN(), device.getDeviceName(),
                                device.getDeviceType0x(), null,
                                null).
                        submitRequest(null);
                if (bindDevSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "bind device success!");
                    bindId = bindDevSession.getResponse().getResult().id;

                    HttpSession<DeviceBindInfoResult> bindInfoSession = deviceRequest.
                            getDevBindInfoReqContext(bindId).
                            submitRequest(null);
                    if (bindInfoSession.getResponse().isSuccess()) {
                        LogUtils.i(logTag, "bind device：get bind info success! ");
                        DeviceBindInfoResult result = bindInfoSession.getResponse().getResult();
                        Device bindDevice = result.getDevice();
                        if (bindDevice != null) {
                            bindDevice.setDeviceID(bindId);
                            DevicePoolManager.getInstance().addDevice(bindDevice);
                            if (result.isOnline()) {
                                bindDevice.setWanOnline(true);
                                ConvertUtils.notifyDeviceOnline(bindDevice);
                            } else {
                                bindDevice.setWanOnline(false);
                                ConvertUtils.notifyDeviceOffline(bindDevice);
                            }
                            deviceDao.addOrUpdate(bindDevice);
                            UserDevice userDevice = new UserDevice();
                            userDevice.setUserID(getUserId());
                            userDevice.setDeviceName(bindDevice.getDeviceName());
                            userDevice.setDeviceSN(bindDevice.getDeviceSN());
                            userDevice.setBind("2".equals(result.bindStatus));
                            userDevice.setRoleID("1003");
                            userDeviceDao.addOrUpdate(userDevice);
                        }
                    } else {
                        MSmartErrorMessage message = ConvertUtils.
                                getHttpErrorMessage(bindInfoSession.getResponse());
                        LogUtils.e(logTag, "bind device：get bind info failed! errorCode ="
                                + message.getErrorCode() + "message = " + message.getErrorMessage());
                    }

                } else {
                    errorMessage = ConvertUtils.
                            getHttpErrorMessage(bindDevSession.getResponse());
                    LogUtils.e(logTag, "bind device failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                // Unlike activeDevice, a failure here is also logged before onError is called.
                if (smartErrorMessage != null) {
                    LogUtils.e(logTag, "bind device failed : " + smartErrorMessage.toString());
                    callback.onError(smartErrorMessage);
                } else {
                    callback.onComplete();
                }
            }
        };

        asyncTask.executeOnExecutor(threadPool, new Void[0]);
    }

    /**
     * Checks a device's binding in the cloud before local configuration starts. If bind info
     * reports status "2", configuration is not started and onError receives code 16386 with the
     * binding user's id, name and account in a Bundle. Any other status, or a success without
     * error, starts DeviceConfiguredHelper on the main thread and hands it the step callback, so
     * later progress and the final result come from that helper.
     */
    @Override
    public void addDevice(final String deviceId, final String deviceSn,
                          final MSmartStepDataCallback<Bundle> callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {

                HttpSession<DeviceBindInfoResult> bindInfoSession = deviceRequest.
                        getDevBindInfoReqContext(deviceId).
                        submitRequest(null);
                if (bindInfoSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "add device,get device bind info success! ");
                    // Only status "2" stops the flow; other statuses such as "0" or "1" fall
                    // through to the null return and configuration starts.
                    if ("2".equals(bindInfoSession.getResponse().getResult().bindStatus)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", bindInfoSession.getResponse().getResult().userId);
                        bundle.putString("userName", bindInfoSession.getResponse().getResult().userName);
                        bundle.putString("userAccount", bindInfoSession.getResponse().getResult().userAccount);
                        // The message text is empty; the caller is expected to read the binding
                        // user's details from the Bundle attached to the error.
                        errorMessage = new MSmartErrorMessage(16386, "", bundle);
                        return errorMessage;
                    }
                } else {
                    // An HTTP failure is reported through the step callback's onError and
                    // configuration is never started.
                    errorMessage = ConvertUtils.
                            getHttpErrorMessage(bindInfoSession.getResponse());
                    LogUtils.e(logTag, "add device,get device bind info failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                if (smartErrorMessage == null) {

                    // Configuration uses the context held by SDKContext rather than mContext, and
                    // only the SN and callback are passed; the third argument is null.
                    DeviceConfiguredHelper.getInstance().startConfigureDevice(
                            SDKContext.getInstance().getContext(), deviceSn, null, callback);
                } else {
                    callback.onError(smartErrorMessage);
                }
            }
        };

        asyncTask.executeOnExecutor(threadPool, new Void[0]);
    }

    /**
     * Sends a share request for the given device and user and changes nothing locally; only the
     * HTTP result decides onComplete or onError.
     */
    @Override
    public void applyDevice(final String deviceId, final String userId, final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<Void> shareDevSession = deviceRequest.getDevShareReqContext(deviceId, userId).
                        submitRequest(null);
                if (shareDevSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "request share device success!");
                } else {
                    errorMessage = ConvertUtils.
                            getHttpErrorMessage(shareDevSession.getResponse());
                    // This log line prints the sub error code, while the other tasks here log
                    // getErrorCode.
                    LogUtils.e(logTag, "request share device  failed! errorCode ="
                            + errorMessage.getSubErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                if (smartErrorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(smartErrorMessage);
                }
            }
        };
        asyncTask.executeOnExecutor(threadPool, new Void[0]);
    }

    /**
     * Sends the current user's answer to a share request. On success with isAgree true it records
     * the applicant locally: a link row for the applicant with role "1004" and bind true if the
     * device is known locally, and a friend row from the current user to the applicant whether or
     * not the device is known. A refusal changes nothing locally.
     */
    @Override
    public void confirmDeviceApply(final String deviceId, final String userId, final boolean isAgree,
                                   final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<Void> responseShareDeviceSession = deviceRequest.
                        getResponseDevShareReqContext(deviceId, userId, isAgree).submitRequest(null);
                if (responseShareDeviceSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "response share device  success!");
                    if (isAgree) {
                        // The device is looked up by cloud id because the link table is keyed by
                        // SN; without a local device row no link is written.
                        Device device = deviceDao.queryByDeviceID(deviceId);
                        if (device != null) {
                            UserDevice userDevice = new UserDevice();
                            userDevice.setDeviceSN(device.getDeviceSN());
                            userDevice.setUserID(userId);
                            userDevice.setDeviceName(device.getDeviceName());
                            userDevice.setBind(true);
                            userDevice.setRoleID("1004");
                            userDeviceDao.addOrUpdate(userDevice);
                        }
                        // The friend row is written even when the device lookup above found
                        // nothing, so agreeing always records the friendship after a successful
                        // response.
                        UserFriend userFriend = new UserFriend();
                        userFriend.setUserID(getUserId());
                        userFriend.setFriendID(userId);
                        userFriendDao.addOrUpdate(userFriend);
                    }

                } else {
                    errorMessage = ConvertUtils.
                            getHttpErrorMessage(responseShareDeviceSession.getResponse());
                    LogUtils.e(logTag, "response share device  failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                if (smartErrorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(smartErrorMessage);
                }
            }
        };
        asyncTask.executeOnExecutor(threadPool, new Void[0]);
    }

    /**
     * Answers a share invitation in up to three chained requests: the account string is resolved
     * to a user id, the answer is sent with that id, and when agreeing, bind info for the device
     * is fetched and stored. An error from either of the first two requests goes to onError; a
     * failed bind-info request is only logged and the callback still sees success.
     */
    @Override
    public void confirmDeviceInvitation(final String deviceId, final String userAccount, final boolean isAgree,
                                        final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<UserInfoResult> searchUserInfoSession = userRequest.getSearchUserAccountRequestContext(userAccount).
                        submitRequest(null);
                if (searchUserInfoSession.getResponse().isSuccess()) {
                    // The inviting account's user id from this search is what the share response
                    // is sent with.
                    UserInfoResult userInfo = searchUserInfoSession.getResponse().getResult();
                    LogUtils.i(logTag, "response share device invitation: search user info success");
                    HttpSession<Void> responseDeviceInvitationSession = deviceRequest.getResponseDevShareReqContext(deviceId, userInfo.id, isAgree).submitRequest(null);
                    if (responseDeviceInvitationSession.getResponse().isSuccess()) {
                        LogUtils.i(logTag, "response share device invitation success!");
                        if (isAgree) {
                            User user = userInfo.getUser();
                            // The inviting user's profile is stored before bind info is requested,
                            // so it stays in the database even if that later request fails.
                            userDao.addOrUpdate(user);

                            HttpSession<DeviceBindInfoResult> bindInfoSession = deviceRequest.
                                    getDevBindInfoReqContext(deviceId).
                                    submitRequest(null);
                            if (bindInfoSession.getResponse().isSuccess()) {
                                LogUtils.i(logTag, "response share device invitation：get bind info success! ");
                                DeviceBindInfoResult result = bindInfoSession.getResponse().getResult();
                                Device bindDevice = result.getDevice();
                                if (bindDevice != null) {
                                    // The device from bind info is given the requested deviceId,
                                    // so the stored row and the pool entry carry that id.
                                    bindDevice.setDeviceID(deviceId);
                                    DevicePoolManager.getInstance().addDevice(bindDevice);
                                    if (result.isOnline()) {
                                        bindDevice.setWanOnline(true);
                                        ConvertUtils.notifyDeviceOnline(bindDevice);
                                    } else {
                                        bindDevice.setWanOnline(false);
                                        ConvertUtils.notifyDeviceOffline(bindDevice);
                                    }
                                    deviceDao.addOrUpdate(bindDevice);
                                    UserDevice userDevice = new UserDevice();
                                    userDevice.setUserID(getUserId());
                                    userDevice.setDeviceName(bindDevice.getDeviceName());
                                    userDevice.setDeviceSN(bindDevice.getDeviceSN());
                                    userDevice.setBind("2".equals(result.bindStatus));
                                    // Role "1004" marks the current user's link here; it is not
                                    // the "1003" value that getAllDeviceListFromLocal compares
                                    // against.
                                    userDevice.setRoleID("1004");
                                    userDeviceDao.addOrUpdate(userDevice);
                                    DevicePoolManager.getInstance().addDevice(bindDevice);
                                }
                            } else {
                                MSmartErrorMessage message = ConvertUtils.
                                        getHttpErrorMessage(bindInfoSession.getResponse());
                                LogUtils.e(logTag, "response share device invitation：get bind info failed! errorCode ="
                                        + message.getErrorCode() + "message = " + message.getErrorMessage());
                            }
                        }

                    } else {
                        errorMessage = ConvertUtils.
                                getHttpErrorMessage(responseDeviceInvitationSession.getResponse());
                        LogUtils.e(logTag, "response share device invitation failed! errorCode ="
                                + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                    }
                } else {
                    errorMessage = ConvertUtils.
                            getHttpErrorMessage(searchUserInfoSession.getResponse());
                    LogUtils.e(logTag, "response share device invitation: search user info failed, errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                if (smartErrorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(smartErrorMessage);
                }
            }
        };
        asyncTask.executeOnExecutor(threadPool, new Void[0]);

    }

    /**
     * Unbinds the device in the cloud and, on success, removes every local trace of it: all link
     * rows for its SN, the device row, the pool entry, followed by an offline notification. A
     * device missing locally still yields onComplete after a successful unbind.
     */
    @Override
    public void deleteDevice(final String deviceId, final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<Void> httpSession = deviceRequest.getUnbindDevReqContext(deviceId)
                        .submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "unbind device success!");
                    // The local row must be found by cloud id before anything is deleted, because
                    // link and device rows are removed by SN, which only this row supplies.
                    Device device = deviceDao.queryByDeviceID(deviceId);
                    if (device != null) {

                        userDeviceDao.deleteByDevice(device.getDeviceSN());
                        deviceDao.delete(device.getDeviceSN());
                        // The device object read before deletion is still used for the offline
                        // notification after its rows and pool entry are gone.
                        DevicePoolManager.getInstance().removeDeviceBySN(device.getDeviceSN());
                        ConvertUtils.notifyDeviceOffline(device);
                    }

                } else {
                    errorMessage = ConvertUtils.getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(logTag, "unbind device failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                if (smartErrorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(smartErrorMessage);
                }
            }
        };
        asyncTask.executeOnExecutor(threadPool, new Void[0]);
    }

    /**
     * Cancels a share of deviceId with userId in the cloud, then trims local rows. If no owner
     * link for the device exists locally, all link rows and the device row are deleted; otherwise
     * only the single link between userId and the device's SN is removed.
     */
    @Override
    public void deleteDeviceUser(final String userId, final String deviceId, final MSmartCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<Void> shareDevSession = deviceRequest.
                        getCancelDevShareReqContext(userId, deviceId).
                        submitRequest(null);
                if (shareDevSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "cancel share device success!");
                    Device device = deviceDao.queryByDeviceID(deviceId);
                    if (device != null) {
                        // queryByDeviceAndOwner takes only the SN, so the choice depends on
                        // whether any owner link exists for the device, not on which user is
                        // current.
                        UserDevice userDevice = userDeviceDao.queryByDeviceAndOwner(device.getDeviceSN());
                        if (userDevice == null) {
                            userDeviceDao.deleteByDevice(device.getDeviceSN());
                            deviceDao.delete(device.getDeviceSN());
                        } else {
                            // Deletion uses a UserDevice built from just the user id and SN, so
                            // the DAO must match rows by those two keys.
                            userDeviceDao.delete(new UserDevice(userId, device.getDeviceSN()));
                        }
                    }
                } else {
                    errorMessage = ConvertUtils.
                            getHttpErrorMessage(shareDevSession.getResponse());
                    LogUtils.e(logTag, "cancel share device failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                if (smartErrorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(smartErrorMessage);
                }
            }
        };
        asyncTask.executeOnExecutor(threadPool, new Void[0]);
    }


    /**
     * Handles SDK events synchronously on the caller's thread, including HTTP requests for 4097
     * and 4101, and returns the error or null. Codes without a case fall through the switch and
     * return null. Events 4100 and 4101 need a serializable Device under "device" in the extra
     * data and throw IllegalArgumentException when it is missing.
     */
    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        int eventCode = event.eventCode;
        MSmartErrorMessage errorMsg = null;
        switch (eventCode) {
            case 4097:
                // syncDataAfterLogin only ever returns null, so this case never reports an error.
                errorMsg = syncDataAfterLogin();

                break;
            case 4098:
                // Only the in-memory pool is released for this code; database rows stay in place.
                DevicePoolManager.getInstance().release();
                break;

            case 4100:
                Device scannedDevice = (Device) event.getExtraData().getSerializable("device");
                // The scan result is optional and only supplies a display name through
                // Utils.getDeviceName.
                DeviceScanResult scanResult = (DeviceScanResult) event.getExtraData().getSerializable("deviceScanResult");
                if (scannedDevice == null) {
                    throw new IllegalArgumentException("Illegal params!");
                }
                if (scanResult != null) {
                    scannedDevice.setDeviceName(Utils.getDeviceName(scanResult));
                }

                // The device row is written first, and the link for the current user with role
                // "1003" is attempted only if that write reports success.
                boolean isSuccess = deviceDao.addOrUpdate(scannedDevice);
                if (isSuccess) {
                    UserDevice userDevice = new UserDevice(SDKContext.getInstance().getUserID(),
                            scannedDevice.getDeviceSN());
                    userDevice.setDeviceName(scannedDevice.getDeviceName());
                    userDevice.setRoleID("1003");
                    isSuccess = userDeviceDao.addOrUpdate(userDevice);
                }
                // Either a failed device write or a failed link write produces error 5377 with
                // message "DB ERROR"; only two successful writes give null.
                if (!isSuccess) {
                    errorMsg = new MSmartErrorMessage(5377, "DB ERROR", null);
                } else {
                    errorMsg = null;
                }

                break;
            // Handles a scanned device that already has a cloud id: bind info is fetched for that
            // id and, when it contains a device, the scanned object itself is pooled, flagged
            // online or offline and saved. No user-device link is written for this code.
            case 4101:
                Device outerScannedDevice = (Device) event.getExtraData().getSerializable("device");
                DeviceScanResult outerScanResult = (DeviceScanResult) event.getExtraData().getSerializable("deviceScanResult");
                if (outerScannedDevice == null) {
                    throw new IllegalArgumentException("Illegal params!");
                }
                if (outerScanResult != null) {
                    outerScannedDevice.setDeviceName(Utils.getDeviceName(outerScanResult));
                }
                HttpSession<DeviceBindInfoResult> bindInfoSession = deviceRequest.
                        getDevBindInfoReqContext(outerScannedDevice.getDeviceID()).
                        submitRequest(null);
                if (bindInfoSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "bind device：get bind info success! ");
                    DeviceBindInfoResult result = bindInfoSession.getResponse().getResult();
                    Device bindDevice = result.getDevice();
                    // The device from bind info serves only as a presence check; the stored and
                    // pooled object is the scanned device with its scan-derived name.
                    if (bindDevice != null) {
                        DevicePoolManager.getInstance().addDevice(outerScannedDevice);
                        if (result.isOnline()) {
                            outerScannedDevice.setWanOnline(true);
                            ConvertUtils.notifyDeviceOnline(outerScannedDevice);
                        } else {
                            outerScannedDevice.setWanOnline(false);
                            ConvertUtils.notifyDeviceOffline(outerScannedDevice);
                        }
                        deviceDao.addOrUpdate(outerScannedDevice);
                    }
                } else {
                    // An HTTP failure becomes the returned error and leaves pool and database
                    // unchanged.
                    errorMsg = ConvertUtils.
                            getHttpErrorMessage(bindInfoSession.getResponse());
                    LogUtils.e(logTag, "bind device：get bind info failed! errorCode ="
                            + errorMsg.getErrorCode() + "message = " + errorMsg.getErrorMessage());
                }
                break;
        }
        return errorMsg;
    }


    /**
     * Loads the user's device list from the cloud and refreshes local state on the way. On success
     * only entries where isSingle() is true are turned into bundles and saved to the pool,
     * SstInitManager, the device table and the link table; other entries are skipped entirely. On
     * HTTP failure the list is built from local tables instead, as getAllDeviceListFromLocal does.
     * The callback always gets onComplete, possibly with an empty list, and never onError.
     */
    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {
        AsyncTask<Void, Void, List<Bundle>> asyncTask = new AsyncTask<Void, Void, List<Bundle>>() {
            @Override
            protected List<Bundle> doInBackground(Void... params) {
                List<Bundle> bundleList = new ArrayList<>();
                HttpSession<UserDeviceListResult> userDevListSession = deviceRequest.
                        getUserDevListReqContext().
                        submitRequest(null);
                if (userDevListSession.getResponse().isSuccess()) {
                    List<UserDeviceListResult.Device> dataList = userDevListSession.getResponse().getResult().list;
                    if (dataList != null && !dataList.isEmpty()) {
                        for (UserDeviceListResult.Device userDevice : dataList) {
                            if (userDevice.isSingle()) {
                                bundleList.add(ConvertUtils.convertDataUserDeviceToBundle(userDevice.getDevice(),
                                        true, userDevice.isBind(), userDevice.isOwner()));
                                Device device = userDevice.getDevice();
                                DevicePoolManager.getInstance().addDevice(device);
                                // Registers the cloud id together with the SN in SstInitManager
                                // for each device accepted from the cloud list.
                                SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(), device.getDeviceSN());
                                deviceDao.addOrUpdate(device);
                                UserDevice userDeviceValue = new UserDevice();
                                userDeviceValue.setUserID(getUserId());
                                userDeviceValue.setDeviceSN(userDevice.getDevice().getDeviceSN());
                                userDeviceValue.setDeviceName(userDevice.name);
                                userDeviceValue.setBind(userDevice.isBind());
                                userDeviceValue.setRoleID(userDevice.getRole());
                                // The link row is looked up by SN and current user so that a
                                // second refresh goes through update instead of adding a second
                                // row for the same pair.
                                UserDevice oldUserDevice = userDeviceDao.queryByDeviceAndUser(userDevice.getDevice().getDeviceSN(),
                                        getUserId());
                                if (oldUserDevice == null) {
                                    userDeviceDao.add(userDeviceValue);
                                } else {
                                    userDeviceDao.update(oldUserDevice);
                                }
                            }
                        }
                    }
                } else {
                    // Fallback path: each local link row of the current user is joined to its
                    // device row by SN, and "1003" in the role fills the same argument that
                    // isOwner() fills on the cloud path.
                    List<UserDevice> deviceList = userDeviceDao.queryByUser(getUserId());
                    if (deviceList != null && !deviceList.isEmpty()) {
                        for (UserDevice userDevice : deviceList) {
                            Device device = deviceDao.query(userDevice.getDeviceSN());
                            Bundle bundle = ConvertUtils.convertDataUserDeviceToBundle(device, true,
                                    userDevice.isBind(), "1003".equals(userDevice.getRoleID()));
                            bundleList.add(bundle);
                        }
                    }
                }
                return bundleList;
            }

            @Override
            protected void onPostExecute(List<Bundle> bundles) {
                super.onPostExecute(bundles);
                callback.onComplete(bundles);

            }
        };
        asyncTask.executeOnExecutor(threadPool, new Void[0]);
    }


    /**
     * Synchronous, local-only version of the fallback path above; it runs on the caller's thread,
     * touches no network and returns an empty list when the user has no link rows.
     */
    @Override
    public List<Bundle> getAllDeviceListFromLocal() {
        List<Bundle> bundleList = new ArrayList<>();
        List<UserDevice> deviceList = userDeviceDao.queryByUser(getUserId());
        if (deviceList != null && !deviceList.isEmpty()) {
            for (UserDevice userDevice : deviceList) {
                Device device = deviceDao.query(userDevice.getDeviceSN());
                Bundle bundle = ConvertUtils.convertDataUserDeviceToBundle(device, true,
                        userDevice.isBind(), "1003".equals(userDevice.getRoleID()));
                bundleList.add(bundle);
            }
        }
        return bundleList;
    }

    /**
     * Returns the binding user's details for a device. It inverts addDevice: bindStatus "2" is the
     * success case and yields a Bundle with userId, userName and userAccount, while any other
     * status gives error 16386. For example, status "1" produces the message "bind status is [1]
     * not user bind status[2]".
     */
    @Override
    public void getDeviceBindInfo(final String deviceId, final MSmartDataCallback callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;
            // Filled only on the status "2" path; the callback reads it in onPostExecute after
            // doInBackground has finished.
            private Bundle bundle = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<DeviceBindInfoResult> bindInfoSession = deviceRequest.
                        getDevBindInfoReqContext(deviceId).
                        submitRequest(null);
                if (bindInfoSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "add device,get device bind info success! ");
                    if ("2".equals(bindInfoSession.getResponse().getResult().bindStatus)) {
                        bundle = new Bundle();
                        bundle.putString("userId", bindInfoSession.getResponse().getResult().userId);
                        bundle.putString("userName", bindInfoSession.getResponse().getResult().userName);
                        bundle.putString("userAccount", bindInfoSession.getResponse().getResult().userAccount);
                    } else {
                        errorMessage = new MSmartErrorMessage(16386,
                                "bind status is [" + bindInfoSession.getResponse().getResult().bindStatus
                                        + "] not user bind status[2]", null);
                    }
                } else {
                    errorMessage = ConvertUtils.
                            getHttpErrorMessage(bindInfoSession.getResponse());
                    LogUtils.e(logTag, "add device,get device bind info failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                if (smartErrorMessage == null) {
                    callback.onComplete(bundle);
                } else {
                    callback.onError(smartErrorMessage);
                }
            }
        };
        asyncTask.executeOnExecutor(threadPool, new Void[0]);
    }

    /**
     * Reads a device from the local table by cloud id, with no network request. A found device is
     * converted to a Bundle on the main thread in onPostExecute; a missing one gives error code
     * 16385.
     */
    @Override
    public void getDeviceByID(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        AsyncTask<Void, Void, Device> asyncTask = new AsyncTask<Void, Void, Device>() {
            @Override
            protected Device doInBackground(Void... params) {
                Device device = DBManager.getInstance().getDeviceDao().queryByDeviceID(deviceId);
                return device;
            }

            @Override
            protected void onPostExecute(Device device) {
                if (device != null) {
                    Bundle bundle = ConvertUtils.convertDeviceToBundle(device, true, true);
                    callback.onComplete(bundle);
                } else {
                    callback.onError(new MSmartErrorMessage(16385));
                }

            }
        };
        asyncTask.executeOnExecutor(threadPool, new Void[0]);

    }


    /**
     * Fetches in one request the users who share any of the given devices and converts each entry
     * to a Bundle. An empty or null list in a successful response completes with an empty list; an
     * HTTP failure goes to onError.
     */
    @Override
    public void getDeviceUserList(final List<String> deviceIdList, final MSmartDataCallback<List<Bundle>> callback) {
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;
            // Created with the task so a success with no users still hands a non-null empty list
            // to the callback.
            private List<Bundle> bundles = new ArrayList<>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<DeviceShareUserListResult> deviceShareUserListSession = deviceRequest.
                        getDevSharedUserListReqContext(deviceIdList).
                        submitRequest(null);
                if (deviceShareUserListSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "get all device share list success! ");
                    DeviceShareUserListResult result = deviceShareUserListSession.getResponse().getResult();
                    List<DeviceShareUserListResult.User> list = result.list;
                    if (list != null && !list.isEmpty()) {
                        for (DeviceShareUserListResult.User user :
                                result.list) {
                            Bundle bundle = ConvertUtils.convertShareUserToBundle(user);
                            bundles.add(bundle);
                        }
                    }
                } else {
                    errorMessage = ConvertUtils.
                            getHttpErrorMessage(deviceShareUserListSession.getResponse());
                    LogUtils.e(logTag, "get all device share list failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                if (smartErrorMessage == null) {
                    callback.onComplete(bundles);
                } else {
                    callback.onError(smartErrorMessage);
                }
            }
        };
        asyncTask.executeOnExecutor(threadPool, new Void[0]);
    }


    /**
     * Sends a share invitation for the device to the user; nothing is written locally, and only
     * the HTTP result decides onComplete or onError. The request builder takes the user id before
     * the device id, the reverse of this method's parameters.
     */
    @Override
    public void inviteDeviceUser(final String deviceId, final String userId, final MSmartCallback callback) {

        AsyncTask<Void, Void, MSmartErrorMessage> shareDevAsyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                HttpSession<Void> httpSession = deviceRequest.
                        getDevInviteReqContext(userId, deviceId).
                        submitRequest(null);
                if (httpSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "share device success!");

                } else {
                    errorMessage = ConvertUtils.
                            getHttpErrorMessage(httpSession.getResponse());
                    LogUtils.e(logTag, "share device failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                if (smartErrorMessage == null) {
                    callback.onComplete();
                } else {
                    callback.onError(smartErrorMessage);
                }
            }
        };

        shareDevAsyncTask.executeOnExecutor(threadPool, new Void[0]);
    }

    /**
     * Returns the state map DevicePoolManager keeps for this id directly on the caller's thread,
     * without a task or callback.
     */
    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceId) {
        return DevicePoolManager.getInstance().getCacheDeviceStateByDeviceId(deviceId);
    }

    /**
     * Passes the refresh flag and callback unchanged to DevicePoolManager, which decides when and
     * on which thread the callback runs.
     */
    @Override
    public void queryDeviceStateByDeviceID(String deviceId, boolean refresh, MSmartDataCallback<Map> callback) {
        DevicePoolManager.getInstance().queryDeviceByDeviceId(deviceId, refresh, callback);
    }

    /**
     * Starts DeviceConfiguredHelper's scan. Each update is cast to a list of Bundles and posted to
     * the inherited mMainHandle, so the listener runs on that handler's thread. Errors reported by
     * the scan are ignored and never reach the listener.
     */
    @Override
    public void registerDeviceScanListener(final MSmartDeviceManager.DeviceScanListener listener) {
        DeviceConfiguredHelper.getInstance().startScanConfiguredDevice(new MSmartDataCallback() {
            @Override
            public void onComplete(Object obj) {
                final List<Bundle> deviceList = (List<Bundle>) obj;
                mMainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanDeviceListUpdate(deviceList);
                    }
                });
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {

            }
        });
    }

    @Override
    public void removeDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // Stops the helper's scan no matter which listener is passed; the argument is not used.
        DeviceConfiguredHelper.getInstance().stopScanConfiguredDevice();
    }

    @Override
    public void sendDeviceData(String deviceId, byte[] data, MSmartDataCallback<byte[]> callback) {
        // Delegates entirely to SendDataHelper, which owns the send and delivers the reply to the
        // callback.
        SendDataHelper.sendDevData(deviceId, data, callback);
    }

    /**
     * 设置设备列表数据
     *
     * @param deviceListB2B 设备列表数据
     */
    @Override
    public boolean setDeviceList(DeviceListB2B deviceListB2B) {
        // Conversion runs before the transaction, so a decoding failure in toDeviceList throws
        // before any database work starts. A null list, which toDeviceList returns for null input,
        // makes the loop below throw, and the catch turns that into false.
        List<Device> deviceList = toDeviceList(deviceListB2B);
        SQLiteDatabase sqLiteDatabase = DBManager.getInstance().getDBHelper().getReadableDatabase();
        // The device writes get this database handle and so join the transaction; if an exception
        // reaches the catch, endTransaction runs without setTransactionSuccessful and SQLite rolls
        // the transaction back.
        sqLiteDatabase.beginTransaction();
        try {
            for (Device device :
                    deviceList) {
                // Every device is registered with SstInitManager before its rows are written, so
                // the registration remains even if a later row fails and the transaction is rolled
                // back.
                SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(), device.getDeviceSN());
                deviceDao.addOrUpdate(device, sqLiteDatabase);
                UserDevice userDevice = new UserDevice();
                userDevice.setUserID(getUserId());
                userDevice.setDeviceSN(device.getDeviceSN());
                userDevice.setDeviceName(device.getDeviceName());
                userDevice.setRoleID("1003");
                // The existing-row check keeps one link per SN and current user, just as
                // getAllDeviceList does.
                UserDevice oldUserDevice = userDeviceDao.queryByDeviceAndUser(device.getDeviceSN(), getUserId());
                if (oldUserDevice == null) {
                    userDeviceDao.add(userDevice);
                } else {
                    userDeviceDao.update(oldUserDevice);
                }
            }
            // Marking the transaction successful before the return lets the finally block commit
            // it; the method returns true only on this path.
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return false;
    }

    @Override
    public void stopAddDevice() {

    }

    @Override
    public void getDeviceUserList(String deviceId, MSmartDataCallback<List<Bundle>> callback) {
        // Single-device form of the list variant above: the id is wrapped in a one-element list
        // and the same request, conversion and callback handling follow.
        AsyncTask<Void, Void, MSmartErrorMessage> asyncTask = new AsyncTask<Void, Void, MSmartErrorMessage>() {
            private MSmartErrorMessage errorMessage = null;
            private List<Bundle> bundles = new ArrayList<Bundle>();

            @Override
            protected MSmartErrorMessage doInBackground(Void... params) {
                List<String> deviceIdList = new ArrayList<String>();
                deviceIdList.add(deviceId);
                HttpSession<DeviceShareUserListResult> deviceShareUserListSession = deviceRequest.
                        getDevSharedUserListReqContext(deviceIdList).
                        submitRequest(null);
                if (deviceShareUserListSession.getResponse().isSuccess()) {
                    LogUtils.i(logTag, "get device share list success! ");
                    DeviceShareUserListResult result = deviceShareUserListSession.getResponse().getResult();
                    List<DeviceShareUserListResult.User> list = result.list;
                    if (list != null && !list.isEmpty()) {
                        for (DeviceShareUserListResult.User user :
                                result.list) {
                            Bundle bundle = ConvertUtils.convertShareUserToBundle(user);
                            bundles.add(bundle);
                        }
                    }
                } else {
                    errorMessage = ConvertUtils.
                            getHttpErrorMessage(deviceShareUserListSession.getResponse());
                    LogUtils.e(logTag, "get device share list failed! errorCode ="
                            + errorMessage.getErrorCode() + "message = " + errorMessage.getErrorMessage());
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(MSmartErrorMessage smartErrorMessage) {
                super.onPostExecute(smartErrorMessage);
                if (smartErrorMessage == null) {
                    callback.onComplete(bundles);
                } else {
                    callback.onError(smartErrorMessage);
                }
            }
        };
        asyncTask.executeOnExecutor(threadPool, new Void[0]);
    }


    /**
     * Converts the B2B appliance list into Device objects, returning null when the input or its
     * applianceinfos list is null. Each SN is decoded with Utils.decodeAES128 before use. Model
     * numbers follow three rules: a null model becomes "0"; for an SN recognised by
     * SecondGateWayUtils whose type string contains "0x16" a fixed model string replaces the given
     * one; otherwise the given model is kept. Only an onlinestatus of exactly "1" sets wanOnline;
     * "0", null or any other value leave it false.
     */
    private List<Device> toDeviceList(DeviceListB2B deviceListB2B) {
        if (deviceListB2B != null && deviceListB2B.applianceinfos != null) {
            List<Device> deviceList = new ArrayList<>();

            for (DeviceListB2B.Info info :
                    deviceListB2B.applianceinfos) {
                String sn;
                sn = Utils.decodeAES128(info.sn);
                LogUtils.d("sn:" + sn);
                Device device = new Device();
                device.setDeviceName(info.appliancename);

                device.setDeviceID(info.applianceid);
                device.setDeviceType(info.appliancetype);
                // The null check comes before the gateway test, so a gateway device without a
                // model number still gets "0", not the fixed model string.
                if (info.modelnumber != null) {
                    if (SecondGateWayUtils.isSecondGateWayDevice(sn)) {
                        // A null appliance type skips the substring test and keeps the given model
                        // number.
                        if (info.appliancetype != null && info.appliancetype.contains("0x16")) {
                            device.setDeviceModelNum("MSGW-GA014");
                        } else {
                            device.setDeviceModelNum(info.modelnumber);
                        }
                    } else {
                        device.setDeviceModelNum(info.modelnumber);
                    }
                } else {
                    device.setDeviceModelNum("0");
                }
                device.setDeviceSN(sn);
                if ("1".equals(info.onlinestatus)) {
                    device.setWanOnline(true);
                } else {
                    device.setWanOnline(false);
                }
                deviceList.add(device);
            }
            return deviceList;
        }
        return null;
    }

    /**
     * Rebuilds local user data from the cloud. It is synchronized, so concurrent callers run it
     * one at a time on this instance. After re-initialising the pool and clearing the type-name,
     * account, user and friend tables, it deletes every link row marked bound together with its
     * device row and remembers the SNs of unbound ones. It then sends three requests one after
     * another (device types, user info, user device list) and applies each successful result;
     * failed requests are skipped silently. It always returns null.
     */
    public synchronized MSmartErrorMessage syncDataAfterLogin() {
        // The pool is initialised before any device is added to it in the device-list step further
        // down.
        DevicePoolManager.getInstance().init();
        deviceTypeNameDao.deleteAll();
        userAccountDao.deleteAll();
        userDao.deleteAll();
        userFriendDao.deleteAll();
        List<UserDevice> localUserDevices = userDeviceDao.queryAll();
        List<String> sns = new ArrayList<>();
        for (UserDevice localUserDevice :
                localUserDevices) {
            // Bound links and their device rows are deleted outright, so for those devices only
            // what the cloud list returns survives.
            if (localUserDevice.isBind()) {
                userDeviceDao.delete(localUserDevice);
                deviceDao.delete(localUserDevice.getDeviceSN());
            } else {
                // SNs of unbound links are kept; this list later decides between update and add
                // for devices coming back from the cloud.
                sns.add(localUserDevice.getDeviceSN());
            }
        }

        List<Device> localDevices = deviceDao.queryAll();
        if (localDevices != null && !localDevices.isEmpty()) {
            for (Device localDevice :
                    localDevices) {
                // Device rows whose SN belongs to an unbound link are deleted as well; their link
                // rows stay in the table.
                if (sns.contains(localDevice.getDeviceSN())) {
                    deviceDao.delete(localDevice.getDeviceSN());
                }
            }
        }
        localUserDevices.clear();

        // All three requests finish before any response is processed, so the run takes as long as
        // the three calls together.
        HttpSession<DeviceTypeListResult> deviceTypeListSession = deviceRequest.getAllDevTypeReqContext().
                submitRequest(null);

        HttpSession<UserInfoResult> userInfoSession = userRequest.getUserInfoRequestContext()
                .submitRequest(null);

        HttpSession<UserDeviceListResult> userDevListSession = deviceRequest.
                getUserDevListReqContext().
                submitRequest(null);

        if (deviceTypeListSession.getResponse().isSuccess()) {
            List<DeviceTypeListResult.DeviceType> typeList = deviceTypeListSession.getResponse().getResult().list;
            if (typeList != null && !typeList.isEmpty()) {
                List<DeviceTypeName> deviceTypeNameList = new ArrayList<>();
                for (DeviceTypeListResult.DeviceType deviceType :
                        typeList) {
                    DeviceTypeName deviceTypeName = new DeviceTypeName();
                    deviceTypeName.setDeviceType(deviceType.type);
                    deviceTypeName.setDeviceTypeName(deviceType.name);
                    deviceTypeNameList.add(deviceTypeName);
                }
                // Type names are inserted as one batch after the table was cleared above, so the
                // table holds exactly the latest successful list.
                deviceTypeNameDao.addBatch(deviceTypeNameList);
                typeList.clear();
            }
        }

        if (userInfoSession.getResponse().isSuccess()) {
            UserInfoResult userInfo = userInfoSession.getResponse().getResult();
            User user = new User();
            // The stored user id comes from SDKContext, not from the response body, so the row
            // matches the id every link row uses.
            user.setUserID(SDKContext.getInstance().getUserID());
            user.setUserMobile(userInfo.mobile);
            user.setUserEmail(userInfo.email);
            user.setUserAddress(userInfo.address);
            user.setUserAge(userInfo.age);
            user.setUserNickName(userInfo.nickname);
            user.setUserSignature(userInfo.signature);
            user.setUserSex(userInfo.sex);
            user.setUserTelephone(userInfo.phone);
            userDao.add(user);
        }

        if (userDevListSession.getResponse().isSuccess()) {
            List<UserDeviceListResult.Device> dataList = userDevListSession.getResponse().getResult().list;
            if (dataList != null && !dataList.isEmpty()) {
                for (UserDeviceListResult.Device userDevice : dataList) {
                    // As in getAllDeviceList, entries where isSingle() is false are skipped and
                    // written nowhere.
                    if (userDevice.isSingle()) {
                        Device device = userDevice.getDevice();
                        DevicePoolManager.getInstance().addDevice(device);
                        SstInitManager.getInstance().initDeviceIDAndSn(device.getDeviceID(),
                                device.getDeviceSN());
                        UserDevice userDeviceValue = new UserDevice();
                        userDeviceValue.setUserID(SDKContext.getInstance().getUserID());
                        userDeviceValue.setDeviceSN(userDevice.getDevice().getDeviceSN());
                        userDeviceValue.setDeviceName(userDevice.name);
                        userDeviceValue.setBind(userDevice.isBind());
                        userDeviceValue.setRoleID(userDevice.getRole());
                        // This check uses the entry's own sn field, while the stored rows use the
                        // SN of the nested device. For an SN kept from an unbound link, update is
                        // used; for any other device, add is used.
                        if (sns.contains(userDevice.sn)) {
                            deviceDao.update(device);
                            userDeviceDao.update(userDeviceValue);
                        } else {
                            deviceDao.add(device);
                            userDeviceDao.add(userDeviceValue);
                        }
                    }
                }
                // Clears the list held by the response result once its entries have been copied
                // into the pool and tables.
                dataList.clear();
            }
        }
        return null;
    }

    @Override
    public void updateDeviceStateByDeviceID(String deviceId, Map deviceStateMap, MSmartDataCallback<Map> callback) {
        // The map and callback go straight to DevicePoolManager, which does the update and reports
        // the result to the callback.
        DevicePoolManager.getInstance().updateDeviceStateByDeviceId(deviceId, deviceStateMap, callback);
    }

}
