/*
 * Wraps a user device manager so that every public SDK call is checked before it reaches the real
 * implementation. The checks are argument validation, which throws IllegalArgumentException, and a
 * login test. Most asynchronous calls then run on the Android main thread: they go straight
 * through when the caller is already on it, and otherwise they are posted to a main-looper
 * Handler. When the user is not logged in, the call stops early. If a callback was given, it
 * receives error 5889, delivered on the main thread. Methods without a callback instead return
 * null or -1, or simply do nothing. SDK events take a separate path through dispatchSDKEvent,
 * which hands them to the same wrapped instance.
 */
package com.branoro.msmartsdk.business;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.DeviceListB2B;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.impl.MSmartDeviceManagerImpl;
import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.List;
import java.util.Map;

/**
 * One instance serves both roles, as the public user device manager and as an event dispatcher,
 * and both routes end at the single wrapped manager.
 */
public class MSmartUserDeviceManagerProxy implements MSmartEventDispatcher, MSmartUserDeviceManager {
    /**
     * Set once in the constructor and final, so direct calls and posted runnables always reach the
     * same implementation object.
     */
    public final MSmartUserDeviceManager deviceManager;
    /**
     * Bound to the main looper when the proxy is built, so any runnable posted here runs on the
     * main thread whichever thread called the proxy; checkLogin also uses it to deliver login
     * errors.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A null context fails fast, before any implementation is created; the context is only passed
     * on to MSmartUserDeviceManagerImpl and is not stored here.
     */
    public MSmartUserDeviceManagerProxy(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null");
        }

        deviceManager = new MSmartUserDeviceManagerImpl(context);
    }

    /**
     * Returns true when the SDK context reports a logged-in user. Otherwise it reports error 5889
     * to the callback, if one was given, and returns false. Callers return at once on false, so
     * the wrapped manager is never reached. Example: on a worker thread while logged out, this
     * returns false immediately and onError runs later on the main thread.
     */
    private boolean checkLogin(final MSmartErrorCallback errorCallback) {
        if (!SDKContext.getInstance().isLogined()) {
            // The error carries code 5889 and a fixed message, with null as its third argument.
            final MSmartErrorMessage error = new MSmartErrorMessage(5889, "User not login, please login first!", null);
            // With a null callback nothing is reported, and the caller learns of the failure only
            // from the false result; the no-callback methods below rely on this.
            if (errorCallback != null) {
                // check if the calling thread is main thread
                if (Utils.isMainThread()) {
                    errorCallback.onError(error);
                } else {
                    // Posting means a caller off the main thread sees the error only after its own
                    // call has already returned.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorCallback.onError(error);
                        }
                    });
                }
            }
            return false;
        }

        return true;
    }

    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent eventParams) {
        // Events go to the wrapped object cast to MSmartDeviceManagerImpl, and its result is
        // returned unchanged; the cast throws ClassCastException if the object is not of that
        // type.
        return ((MSmartDeviceManagerImpl) deviceManager).dispatchSDKEvent(eventParams);
    }

    @Override
    public void activeDevice(final String userToken, final MSmartCallback callback) {
        // Validation runs first, on the caller's thread, so bad arguments throw synchronously even
        // when the user is logged out.
        if (TextUtils.isEmpty(userToken) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // The success callback is passed as the error callback too, so a login failure reaches the
        // same object that would get the result.
        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            // On the main thread the implementation runs inside this call, with no extra hop
            // through the handler.
            deviceManager.activeDevice(userToken, callback);
        } else {
            // Off the main thread the work is queued, so this method returns before the
            // implementation starts; the final parameters are captured by the runnable.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The static accessor returns the same deviceManager field, so this reaches
                    // the same object as the direct branch.
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).activeDevice(userToken, callback);
                }
            });
        }
    }

    @Override
    public void activeDeviceBySn(final String userToken, final String sn, final String type, final MSmartCallback callback) {
        // All three strings must be non-empty. For example, an empty type throws even when
        // userToken and sn are valid.
        if (TextUtils.isEmpty(userToken) || TextUtils.isEmpty(sn) || TextUtils.isEmpty(type) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.activeDeviceBySn(userToken, sn, type, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).activeDeviceBySn(userToken, sn, type, callback);
                }
            });
        }
    }

    @Override
    public void addDevice(final String qrCodeMessage, final String code, final MSmartStepDataCallback<Bundle> callback) {
        // Only qrCodeMessage and the callback are required; code is not checked and is passed on
        // as it is, which may be null or empty.
        if (TextUtils.isEmpty(qrCodeMessage) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.addDevice(qrCodeMessage, code, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).addDevice(qrCodeMessage, code, callback);
                }
            });
        }
    }

    @Override
    public void applyDevice(final String userToken, final String deviceId, final MSmartCallback callback) {
        if (TextUtils.isEmpty(userToken) || TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.applyDevice(userToken, deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).applyDevice(userToken, deviceId, callback);
                }
            });
        }
    }

    @Override
    public void confirmDeviceApply(final String deviceId, final String userId, final boolean isConfirm, final MSmartCallback callback) {
        // isConfirm needs no check, and both true and false are forwarded unchanged.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(userId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.confirmDeviceApply(deviceId, userId, isConfirm, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).confirmDeviceApply(deviceId, userId, isConfirm, callback);
                }
            });
        }
    }

    @Override
    public void confirmDeviceInvitation(final String token, final String deviceId, final boolean isConfirm, final MSmartCallback callback) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.confirmDeviceInvitation(token, deviceId, isConfirm, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).confirmDeviceInvitation(token, deviceId, isConfirm, callback);
                }
            });
        }
    }

    @Override
    public void deleteDevice(final String deviceId, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.deleteDevice(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).deleteDevice(deviceId, callback);
                }
            });
        }
    }

    @Override
    public void deleteDeviceUser(final String deviceId, final String userId, final MSmartCallback callback) {
        // userId is checked before deviceId, but the implementation receives deviceId first, so
        // keep the argument order of the forwarded call as it is.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.deleteDeviceUser(deviceId, userId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).deleteDeviceUser(deviceId, userId, callback);
                }
            });
        }
    }

    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {
        // The callback is the only argument, so it is the only thing validated.
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.getAllDeviceList(callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).getAllDeviceList(callback);
                }
            });
        }
    }

    @Override
    public List<Bundle> getAllDeviceListFromLocal() {
        // A null error callback means a logged-out caller just gets null back, with no error
        // report.
        if (!checkLogin(null)) {
            return null;
        }

        return deviceManager.getAllDeviceListFromLocal();
    }

    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        if (TextUtils.isEmpty(qrCode)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // Logged out, this returns -1 and reports nothing; the QR code is still validated first,
        // so an empty code throws either way.
        if (!checkLogin(null)) {
            return -1;
        }

        return deviceManager.getConfigureTypeByQRCode(qrCode);
    }

    @Override
    public void getDeviceBindInfo(final String deviceId, final MSmartDataCallback callback) {
        // The callback is a raw MSmartDataCallback, so its result type is not fixed here.
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.getDeviceBindInfo(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).getDeviceBindInfo(deviceId, callback);
                }
            });
        }
    }

    @Override
    public void getDeviceByID(final String deviceId, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.getDeviceByID(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).getDeviceByID(deviceId, callback);
                }
            });
        }
    }

    @Override
    public void getDeviceTypeName(String deviceId, MSmartDataCallback<List<Bundle>> callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // Unlike its neighbours this is forwarded on the caller's own thread, so the
        // implementation sees whatever thread called the proxy.
        deviceManager.getDeviceTypeName(deviceId, callback);
    }

    @Override
    public void getDeviceUserList(final List<String> userTokens, final MSmartDataCallback<List<Bundle>> callback) {
        // The token list must be non-null and non-empty; its elements themselves are not checked.
        if (userTokens == null || userTokens.isEmpty() || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.getDeviceUserList(userTokens, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).getDeviceUserList(userTokens, callback);
                }
            });
        }
    }

    @Override
    public void inviteDeviceUser(final String deviceId, final String token, final MSmartCallback callback) {
        // The validation order, token first, differs from the forwarding order, where the
        // implementation gets deviceId first.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.inviteDeviceUser(deviceId, token, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).inviteDeviceUser(deviceId, token, callback);
                }
            });
        }
    }

    @Override
    public void modifyDeviceInfo(final String userToken, final String tag, final String name, final MSmartCallback callback) {
        // Only userToken and the callback are required; tag and name are forwarded even if null or
        // empty.
        if (TextUtils.isEmpty(userToken) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.modifyDeviceInfo(userToken, tag, name, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).modifyDeviceInfo(userToken, tag, name, callback);
                }
            });
        }
    }

    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // Logged out, this returns null with no error report; an empty deviceId still throws
        // first.
        if (!checkLogin(null)) {
            return null;
        }

        return deviceManager.queryCacheDeviceStateByDeviceID(deviceId);
    }

    @Override
    public void queryDeviceCurrentVer(final String deviceId, final boolean needWait, final MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            // needWait is forwarded unchanged in both branches.
            deviceManager.queryDeviceCurrentVer(deviceId, needWait, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).queryDeviceCurrentVer(deviceId, needWait, callback);
                }
            });
        }
    }

    @Override
    public void queryDeviceStateByDeviceID(final String deviceId, final boolean needWait, final MSmartDataCallback<Map> callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.queryDeviceStateByDeviceID(deviceId, needWait, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).queryDeviceStateByDeviceID(deviceId, needWait, callback);
                }
            });
        }
    }

    @Override
    public void registerDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // Logged out, this returns silently without going through checkLogin, so no error is
        // built; a null listener is ignored the same way. Registration runs on the caller's
        // thread.
        if (listener == null || !SDKContext.getInstance().isLogined()) {
            return;
        }

        deviceManager.registerDeviceScanListener(listener);
    }

    @Override
    public void removeDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // The login test comes before the null-listener test, but both lead to a silent return,
        // and removal runs on the caller's thread.
        if (!checkLogin(null)) {
            return;
        }

        if (listener == null) {
            return;
        }

        deviceManager.removeDeviceScanListener(listener);
    }

    /**
     * There is no login check here, so resuming is forwarded even when no user is logged in.
     */
    @Override
    public void resumeConfigureDevice() {
        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.resumeConfigureDevice();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).resumeConfigureDevice();
                }
            });
        }
    }

    @Override
    public void sendDeviceData(final String deviceId, final byte[] data, final MSmartDataCallback<byte[]> callback) {
        // Only deviceId is validated. data and the callback go on as given, and with a null
        // callback a logged-out call returns without reporting anything.
        if (TextUtils.isEmpty(deviceId)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.sendDeviceData(deviceId, data, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).sendDeviceData(deviceId, data, callback);
                }
            });
        }
    }

    @Override
    public boolean setDeviceList(DeviceListB2B list) {
        // No login check and no thread switch are done here; the implementation's boolean result
        // is returned directly on the caller's thread.
        return deviceManager.setDeviceList(list);
    }

    @Override
    public void startConfigureDevice(final ScanResult scanResult, final String ssid, final int deviceType, final String pwd, final MSmartStepDataCallback<Bundle> callback) {
        // scanResult, pwd and the callback are required; ssid and deviceType are not checked in
        // this overload.
        if (scanResult == null || TextUtils.isEmpty(pwd) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.startConfigureDevice(scanResult, ssid, deviceType, pwd, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).startConfigureDevice(scanResult, ssid, deviceType, pwd, callback);
                }
            });
        }
    }

    @Override
    public void startConfigureDeviceB2B(final String deviceId, final String authKey, final String keyVer, final int type, final String ssid, final String pwd, final String capabilities, final MSmartStepDataCallback<Bundle> callback) {
        // authKey, keyVer, pwd and capabilities are not validated and are forwarded as given.
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // configure type 6102 may go without an ssid
        if (type != 6102 && TextUtils.isEmpty(ssid)) {
            // Worked case: type 6102 with ssid "" passes this check, while any other type with
            // ssid "" or null throws here, before the login test.
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.startConfigureDeviceB2B(deviceId, authKey, keyVer, type, ssid, pwd, capabilities, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).startConfigureDeviceB2B(deviceId, authKey, keyVer, type, ssid, pwd, capabilities, callback);
                }
            });
        }
    }

    @Override
    public void startConfigureDeviceB2BNew(final String deviceId, final String authKey, final String keyVer, final int type, final String ssid, final String pwd, final String capabilities, final MSmartStepDataCallback<Bundle> callback) {
        // The same validation as startConfigureDeviceB2B applies, including the ssid exemption for
        // type 6102.
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // configure type 6102 may go without an ssid
        if (type != 6102 && TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.startConfigureDeviceB2BNew(deviceId, authKey, keyVer, type, ssid, pwd, capabilities, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).startConfigureDeviceB2BNew(deviceId, authKey, keyVer, type, ssid, pwd, capabilities, callback);
                }
            });
        }
    }

    @Override
    public void startOTAUpdate(final String deviceId, final String userToken, final boolean recheck, final boolean noRecover, final MSmartStepDataCallback<Bundle> callback) {
        // recheck and noRecover are not validated and reach the implementation unchanged.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(userToken) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.startOTAUpdate(deviceId, userToken, recheck, noRecover, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).startOTAUpdate(deviceId, userToken, recheck, noRecover, callback);
                }
            });
        }
    }

    @Override
    public void startScanLanDevice() {
        // Without a callback, a logged-out call just returns and nothing is told about it.
        if (!checkLogin(null)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.startScanLanDevice();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).startScanLanDevice();
                }
            });
        }

    }

    @Override
    public void stopAddDevice() {
        // Unlike stopConfigureDevice, stopping an add is skipped when the user is logged out.
        if (!checkLogin(null)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.stopAddDevice();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).stopAddDevice();
                }
            });
        }
    }

    /**
     * There is no login check, so stopping a configuration is forwarded in every login state.
     */
    @Override
    public void stopConfigureDevice() {
        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.stopConfigureDevice();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).stopConfigureDevice();
                }
            });
        }
    }

    @Override
    public void updateDeviceStateByDeviceID(final String deviceId, final Map state, final MSmartDataCallback<Map> callback) {
        // The state map is not checked and may be null or empty when forwarded.
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.updateDeviceStateByDeviceID(deviceId, state, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).updateDeviceStateByDeviceID(deviceId, state, callback);
                }
            });
        }
    }

    /**
     * This overload takes one deviceId, whereas the other overload of getDeviceUserList takes a
     * list of user tokens; both share the same checks and thread routing.
     */
    @Override
    public void getDeviceUserList(final String deviceId, final MSmartDataCallback<List<Bundle>> callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.getDeviceUserList(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).getDeviceUserList(deviceId, callback);
                }
            });
        }
    }

    @Override
    public void startConfigureDevice(final String deviceSN, final String deviceModel, final String deviceName, final int deviceType, final String ssid, final MSmartStepDataCallback<Bundle> callback) {
        // deviceModel and deviceName are not validated; only deviceSN and the callback must be
        // present.
        if (TextUtils.isEmpty(deviceSN) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }

        // configure type 6102 may go without an ssid
        if (deviceType != 6102 && TextUtils.isEmpty(ssid)) {
            // Worked case: deviceType 6102 with an empty ssid continues to the login check, while
            // deviceType 6103 with an empty ssid throws here.
            throw new IllegalArgumentException("Illegal params!");
        }

        if (!checkLogin(callback)) {
            return;
        }

        // check if the calling thread is main thread
        if (Utils.isMainThread()) {
            deviceManager.startConfigureDevice(deviceSN, deviceModel, deviceName, deviceType, ssid, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDeviceManager(MSmartUserDeviceManagerProxy.this).startConfigureDevice(deviceSN, deviceModel, deviceName, deviceType, ssid, callback);
                }
            });
        }
    }

    /**
     * Static accessor for the wrapped manager, used by the posted runnables; it reads the public
     * field directly, so a null proxy throws NullPointerException.
     */
    public static MSmartUserDeviceManager getDeviceManager(MSmartUserDeviceManagerProxy proxy) {
        return proxy.deviceManager;
    }

}
