/*
 * Validates calls on the family device manager, gates them on the SDK login state, and forwards
 * them to an MSmartFamilyDeviceManagerImpl built from the caller's Context. Most methods follow
 * the same order: reject missing required arguments with IllegalArgumentException, then call
 * checkLoggedIn, then invoke the delegate. If the caller is not on the main thread, the delegate
 * call is posted to the main-thread Handler, so forwarded asynchronous operations run on the main
 * looper. checkLoggedIn reports a failed login check as error 5889, delivered on the main thread.
 * The proxy also forwards SDK events to the delegate as an MSmartEventDispatcher.
 */
package com.branoro.msmartsdk.business;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.impl.MSmartDeviceManagerImpl;
import com.branoro.msmartsdk.business.impl.MSmartFamilyDeviceManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.util.List;
import java.util.Map;

/**
 * Acts as both the public MSmartFamilyDeviceManager and an MSmartEventDispatcher. All state lives
 * in the two fields, which are set once at construction and shared by every posted Runnable.
 */
public class MSmartFamilyDeviceManagerProxy implements MSmartEventDispatcher, MSmartFamilyDeviceManager {

    /**
     * Receives every forwarded call, whether made directly or from a Runnable posted to
     * mainHandler. Being final, it cannot be swapped after construction.
     */
    public final MSmartFamilyDeviceManager delegate; // 内部实现

    /**
     * Bound to the main Looper, so it can be created on any thread and posts always run on the
     * main thread. checkLoggedIn also uses it to deliver login errors.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fails fast on a null Context instead of passing it to the implementation's constructor.
     */
    public MSmartFamilyDeviceManagerProxy(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null");
        }
        delegate = new MSmartFamilyDeviceManagerImpl(context);
    }


    /**
     * Returns whether a user is logged in according to SDKContext. On failure it reports code 5889
     * to errorCallback if one is given; a null callback gives only the false return value.
     */
    private boolean checkLoggedIn(final MSmartErrorCallback errorCallback) {
        if (!SDKContext.getInstance().isLogined()) {
            if (errorCallback != null) {
                // Already on the main thread, the error is delivered synchronously before this
                // method returns. From any other thread it is posted, so it arrives after the
                // caller's method has returned false.
                if (Utils.isMainThread()) {
                    errorCallback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            errorCallback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                        }
                    });
                }
            }
            // False is returned whether or not an error was reported, so callers must stop on
            // false rather than wait for a callback.
            return false;
        }
        return true;
    }


    @Override
    public void activeDevice(final String deviceId, final String cloudDeviceID, final MSmartCallback callback) {
        // Argument checks run on the caller's thread before the login check. Bad arguments
        // therefore throw even when logged out, and never reach a callback.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(cloudDeviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // The MSmartCallback is passed as the error callback, so a logged-out caller gets onError
        // on it with code 5889 and the delegate is never called.
        if (!checkLoggedIn(callback)) {
            return;
        }
        // Keeps delegate calls on the main thread: called from the main thread, the delegate runs
        // inline; from a worker thread, the work is queued and this method returns before the
        // delegate starts.
        if (Utils.isMainThread()) {
            delegate.activeDevice(deviceId, cloudDeviceID, callback);
        } else {
            // Login is checked when the call is made, not when this posted task runs on the main
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same object as delegate; the static accessor only reaches it from inside the
                    // anonymous Runnable.
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).activeDevice(deviceId, cloudDeviceID, callback);
                }
            });
        }
    }

    @Override
    public void add2GDeviceByQRCode(final String qrcode, final String phoneSSId, final MSmartDataCallback<Bundle> callback) {
        // Both the QR code and the phone SSID must be non-empty here, unlike addDevice, where only
        // the QR code and family id are checked.
        if (TextUtils.isEmpty(qrcode) || TextUtils.isEmpty(phoneSSId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.add2GDeviceByQRCode(qrcode, phoneSSId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).add2GDeviceByQRCode(qrcode, phoneSSId, callback);
                }
            });
        }
    }

    @Override
    public void addDevice(final String qrcode, final String phoneSSId, final String famliyId, final MSmartStepDataCallback<Bundle> callback) {
        // phoneSSId is not validated and may reach the delegate empty or null; famliyId and qrcode
        // are required.
        if (TextUtils.isEmpty(famliyId) || TextUtils.isEmpty(qrcode) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.addDevice(qrcode, phoneSSId, famliyId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).addDevice(qrcode, phoneSSId, famliyId, callback);
                }
            });
        }
    }

    @Override
    public void deleteDevice(final String deviceId, final MSmartCallback callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.deleteDevice(deviceId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).deleteDevice(deviceId, callback);
                }
            });
        }
    }

    @Override
    public MSmartErrorMessage dispatchSDKEvent(MSmartEvent event) {
        // Casts the delegate to MSmartDeviceManagerImpl and returns its result. It runs on the
        // caller's thread, without a login check, and throws ClassCastException if the delegate is
        // not of that type.
        return ((MSmartDeviceManagerImpl) delegate).dispatchSDKEvent(event);
    }


    @Override
    public void getAllDeviceList(final MSmartDataCallback<List<Bundle>> callback) {
        // Takes no identifier, so the callback is the only required argument.
        if (callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getAllDeviceList(callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).getAllDeviceList(callback);
                }
            });
        }
    }

    @Override
    public List<Bundle> getAllDeviceListFromLocal() {
        // With no error callback, a logged-out call is seen only as a null return, which is
        // indistinguishable from a null returned by the delegate.
        if (!checkLoggedIn(null)) {
            return null;
        }
        // Runs synchronously on the caller's thread; unlike the callback methods, it is not moved
        // to the main thread.
        return delegate.getAllDeviceListFromLocal();
    }

    @Override
    public int getConfigureTypeByQRCode(String qrCode) {
        if (TextUtils.isEmpty(qrCode)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // A logged-out caller gets -1 with no error report, so -1 must not be read as a configure
        // type.
        if (!checkLoggedIn(null)) {
            return -1;
        }
        return delegate.getConfigureTypeByQRCode(qrCode);
    }

    @Override
    public void getDeviceBindInfo(final String deviceID, final MSmartDataCallback callback) {
        // The callback is raw MSmartDataCallback, so the delegate's result type is not checked by
        // the compiler here.
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getDeviceBindInfo(deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).getDeviceBindInfo(deviceID, callback);
                }
            });
        }
    }

    @Override
    public void getDeviceByID(final String deviceID, final MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getDeviceByID(deviceID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).getDeviceByID(deviceID, callback);
                }
            });
        }
    }

    @Override
    public void getDeviceTypeName(final String deviceTypes, final MSmartDataCallback<List<Bundle>> callback) {
        if (TextUtils.isEmpty(deviceTypes) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getDeviceTypeName(deviceTypes, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).getDeviceTypeName(deviceTypes, callback);
                }
            });
        }
    }

    @Override
    public void getFamilyDeviceList(final String familyID, final MSmartDataCallback<List<Bundle>> callback) {
        if (TextUtils.isEmpty(familyID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.getFamilyDeviceList(familyID, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).getFamilyDeviceList(familyID, callback);
                }
            });
        }
    }

    @Override
    public void modifyDeviceInfo(final String deviceID, final String modelString, final String phoneSSId, final MSmartCallback callback) {
        // Only deviceID and callback are required; modelString and phoneSSId pass through
        // unvalidated and may be null.
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.modifyDeviceInfo(deviceID, modelString, phoneSSId, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).modifyDeviceInfo(deviceID, modelString, phoneSSId, callback);
                }
            });
        }
    }


    @Override
    public Map queryCacheDeviceStateByDeviceID(String deviceID) {
        if (TextUtils.isEmpty(deviceID)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // Returns null when logged out, with no error report; callers cannot tell this apart from
        // an empty cache result coming back as null.
        if (!checkLoggedIn(null)) {
            return null;
        }
        // Reads from the delegate on the caller's thread, with no main-thread hop.
        return delegate.queryCacheDeviceStateByDeviceID(deviceID);
    }


    @Override
    public void queryDeviceCurrentVer(final String deviceId, final boolean forceWakeup, final MSmartStepDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(deviceId) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        // forceWakeup is passed through unchanged; progress arrives through the step callback, so
        // the delegate may report more than once.
        if (Utils.isMainThread()) {
            delegate.queryDeviceCurrentVer(deviceId, forceWakeup, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).queryDeviceCurrentVer(deviceId, forceWakeup, callback);
                }
            });
        }
    }


    @Override
    public void queryDeviceStateByDeviceID(final String deviceID, final boolean forceWakeup, final MSmartDataCallback<Map> callback) {
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.queryDeviceStateByDeviceID(deviceID, forceWakeup, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).queryDeviceStateByDeviceID(deviceID, forceWakeup, callback);
                }
            });
        }
    }


    @Override
    public void registerDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // Logged-out and null-listener registrations are dropped silently, since there is no error
        // callback to report through. The call runs on the caller's thread.
        if (listener == null || !SDKContext.getInstance().isLogined()) {
            return;
        }
        delegate.registerDeviceScanListener(listener);
    }


    @Override
    public void removeDeviceScanListener(MSmartDeviceManager.DeviceScanListener listener) {
        // Removal is not login-gated, so a listener registered before logout can still be removed
        // afterwards.
        if (listener == null) {
            return;
        }
        delegate.removeDeviceScanListener(listener);
    }

    @Override
    public void resumeConfigureDevice() {
        // With no callback, a logged-out call returns silently and the delegate is not resumed.
        if (!checkLoggedIn(null)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.resumeConfigureDevice();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).resumeConfigureDevice();
                }
            });
        }
    }

    @Override
    public void sendDeviceData(final String deviceId, final byte[] data, final MSmartDataCallback<byte[]> callback) {
        // Only deviceId is required; data and callback may be null. With a null callback, a
        // logged-out call is dropped without any report.
        if (TextUtils.isEmpty(deviceId)) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.sendDeviceData(deviceId, data, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).sendDeviceData(deviceId, data, callback);
                }
            });
        }
    }

    @Override
    public void startConfigureDevice(final ScanResult scanResult, final String phoneWifiSsid, final int phoneSecurity, final String phoneWifiPassword, final MSmartStepDataCallback<Bundle> callback) {
        // The ScanResult, the Wi-Fi password and the callback are required, while phoneWifiSsid is
        // not checked. For example, an empty password throws here even when phoneWifiSsid is set.
        if (scanResult == null || TextUtils.isEmpty(phoneWifiPassword) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.startConfigureDevice(scanResult, phoneWifiSsid, phoneSecurity, phoneWifiPassword, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).startConfigureDevice(scanResult, phoneWifiSsid, phoneSecurity, phoneWifiPassword, callback);
                }
            });
        }
    }

    @Override
    public void startConfigureDeviceB2B(String deviceSsid, String deviceId, String deviceModel, int tokenType, String targetSsid, String targetPassword, String token, MSmartStepDataCallback<Bundle> managerCallback) {
        return;
    }

    @Override
    public void startConfigureDeviceB2BNew(String deviceSsid, String deviceId, String deviceModel, int tokenType, String targetSsid, String targetPassword, String token, MSmartStepDataCallback<Bundle> managerCallback) {
    }

    @Override
    public void startConfigureDevice(final String deviceID, final String tokenId, final String keyId, final int configType, final String securityType, final MSmartStepDataCallback<Bundle> callback) {
        // Required for every configType; tokenId and keyId are never validated and pass through as
        // given.
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        // every configure type except 6102 requires the fifth argument
        if (configType != 6102 && TextUtils.isEmpty(securityType)) {
            // For example, configType 6102 with a null securityType passes on to the login check,
            // while any other configType with "" throws here.
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.startConfigureDevice(deviceID, tokenId, keyId, configType, securityType, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).startConfigureDevice(deviceID, tokenId, keyId, configType, securityType, callback);
                }
            });
        }
    }

    @Override
    public void startOTAUpdate(final String deviceId, final String upgradeUrl, final boolean useWifi, final boolean silentUpgrade, final MSmartStepDataCallback<Bundle> callback) {
        // The device id, the upgrade URL and the callback are required; useWifi and silentUpgrade
        // are passed through unchanged.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(upgradeUrl) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.startOTAUpdate(deviceId, upgradeUrl, useWifi, silentUpgrade, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).startOTAUpdate(deviceId, upgradeUrl, useWifi, silentUpgrade, callback);
                }
            });
        }
    }

    @Override
    public void startScanLanDevice() {
        // Has no callback, so a logged-out caller gets no signal and no scan starts.
        if (!checkLoggedIn(null)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.startScanLanDevice();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).startScanLanDevice();
                }
            });
        }
    }

    @Override
    public void stopAddDevice() {
        // Stop requests are also login-gated, so after logout this returns without reaching the
        // delegate.
        if (!checkLoggedIn(null)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.stopAddDevice();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).stopAddDevice();
                }
            });
        }
    }

    @Override
    public void stopConfigureDevice() {
        // Same silent login gate as stopAddDevice; a configuration started before logout is not
        // stopped through this proxy.
        if (!checkLoggedIn(null)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.stopConfigureDevice();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).stopConfigureDevice();
                }
            });
        }
    }

    @Override
    public void updateDeviceStateByDeviceID(final String deviceID, final Map state, final MSmartDataCallback<Map> callback) {
        // The state map is not validated and may be null or empty when it reaches the delegate;
        // only deviceID and callback are required.
        if (TextUtils.isEmpty(deviceID) || callback == null) {
            throw new IllegalArgumentException("Illegal params!");
        }
        if (!checkLoggedIn(callback)) {
            return;
        }
        if (Utils.isMainThread()) {
            delegate.updateDeviceStateByDeviceID(deviceID, state, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getDelegate(MSmartFamilyDeviceManagerProxy.this).updateDeviceStateByDeviceID(deviceID, state, callback);
                }
            });
        }
    }

    /**
     * Returns the proxy's delegate field unchanged; the Runnables above call it with the enclosing
     * instance.
     */
    public static MSmartFamilyDeviceManager getDelegate(MSmartFamilyDeviceManagerProxy proxy) {
        return proxy.delegate;
    }
}
