/*
 * Joins the phone to a chosen Wi-Fi access point, given either a ScanResult or an SSID plus
 * security type, and reports the outcome once through an MSmartCallback. run quotes the SSID,
 * registers wifiEventListener with NetworkMonitor and asks the WifiMonitor to connect. It then
 * registers supplicantStateReceiver and queues the delayed timeout message 1. The first of three
 * events ends the attempt: onWifiConnected for the target SSID reports success, a supplicant
 * disconnect with an error reports failure, or handleMessage reports a timeout. All three paths
 * share the volatile mRunning flag, so broadcasts that arrive after the attempt has ended do
 * nothing.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.network.network.WifiMonitor;
import com.branoro.msmartsdk.common.network.network.WifiNetworkEventListener;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public class ConnectWifiTask extends RunnableTask {

    public Context context;
    public WifiMonitor.SecurityType securityType;

    /**
     * The notify methods read this once into a local, so a concurrent setCallback cannot swap it
     * between the null check and the call.
     */
    public volatile MSmartCallback callback;

    /**
     * Lets registerStateReceiver skip a second registration, and skip unregistering a receiver
     * that is not registered, which Android rejects with IllegalArgumentException.
     */
    public boolean receiverRegistered = false;
    /**
     * Set only after a successful connect request in run and cleared by the first terminal event;
     * the receiver and the timeout check it before acting.
     */
    public volatile boolean mRunning;
    public String ssid;
    public Bundle extras;
    /**
     * run treats -1 from connectWifiAccessPoint as an invalid network and fails at once.
     */
    public int networkId;
    public ScanResult scanResult;
    public final boolean mBySSID;
    public final int timeout;
    /**
     * Both constructors set this true, so run skips its already-connected shortcut unless
     * setNeedReConnected(false) is called before run.
     */
    public boolean needReConnected;

    public ConnectWifiTask(Context context, int timeout, ScanResult scanResult, Bundle extras) {
        this.context = context.getApplicationContext();
        this.timeout = timeout;
        this.scanResult = scanResult;
        // Taken unquoted from the scan result; run quotes it again before any comparison.
        this.ssid = scanResult.SSID;
        this.extras = extras;
        mBySSID = false;
        needReConnected = true;
    }

    public ConnectWifiTask(Context context, int timeout, String ssid, WifiMonitor.SecurityType securityType, Bundle extras) {
        this.context = context.getApplicationContext();
        this.ssid = ssid;
        this.securityType = securityType;
        this.extras = extras;
        this.timeout = timeout;
        mBySSID = true;
        needReConnected = true;
        LogUtils.d("DeviceApConfigHelper", "ConnectWifiTask ssid="+ssid);
    }

    public BroadcastReceiver supplicantStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only supplicant-state broadcasts during an active attempt get past this check;
            // NETWORK_STATE_CHANGED_ACTION, although it is in the filter, is dropped here.
            if (!(mRunning && WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction()))) {
                return;
            }
            SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            // Only a DISCONNECTED state that carries a supplicant error ends the attempt; a plain
            // DISCONNECTED is ignored.
            if (SupplicantState.DISCONNECTED == supplicantState && intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)) {
                // An authentication error is reported as a wrong password; any other supplicant
                // error is reported as a generic connect failure.
                if (WifiManager.ERROR_AUTHENTICATING == intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0)) {

                    MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                    errorMessage.setErrorCode(4877);
                    errorMessage.setErrorMessage("Password wrong!");
                    // The receiver is unregistered, mRunning cleared and the pending timeout
                    // removed before notifying, so the timeout cannot report a second failure.
                    registerStateReceiver(false);
                    mRunning = false;
                    mMainHandler.removeMessages(1);
                    notifyFailed(errorMessage);

                } else {

                    MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                    errorMessage.setErrorCode(4875);
                    errorMessage.setErrorMessage("Connect wifi access point failed!");
                    registerStateReceiver(false);
                    mRunning = false;
                    mMainHandler.removeMessages(1);
                    notifyFailed(errorMessage);
                }
            }

        }
    };

    /**
     * Works in both directions through receiverRegistered: registering while already registered,
     * or unregistering while not registered, does nothing.
     */
    private void registerStateReceiver(boolean flag) {
        if (flag && !receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            context.registerReceiver(supplicantStateReceiver, intentFilter);
        } else if (!flag && receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(supplicantStateReceiver);
        }
    }

    public WifiNetworkEventListener wifiEventListener = new WifiNetworkEventListener() {

        @Override
        public void onWifiConnected(WifiInfo wifiInfo) {
            LogUtils.d("wifi disconnect on global receiver and wifi name is " + (wifiInfo == null ? "null" : wifiInfo.getSSID()));
            if (null != wifiInfo) {
                String name = wifiInfo.getSSID();

                // By now run has quoted ssid, which matches the quoted form WifiInfo.getSSID
                // returns for UTF-8 names; this match is case-sensitive, unlike the shortcut in
                // run.
                if (TextUtils.equals(ssid, name) ) {
                    // The timeout, receiver and listener are all torn down before notifyComplete,
                    // so no other path can also report.
                    mMainHandler.removeMessages(1);
                    registerStateReceiver(false);
                    mRunning = false;
                    NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(wifiEventListener);
                    LogUtils.d("DeviceApConfigHelper", "ConnectWifiTask success");
                    notifyComplete();
                }
            }
        }

        @Override
        public void onWifiDisconnected(WifiInfo wifiInfo) {
            LogUtils.d("wifi disconnect on global receiver and wifi name is " + (wifiInfo == null ? "null" : wifiInfo.getSSID()));
        }
    };



    /**
     * Adds double quotes unless the name already starts and ends with one: Home becomes "Home",
     * "Home" is unchanged, and "Home (leading quote only) becomes ""Home".
     */
    private String quoteSsid(String ssid) {
        if (!ssid.startsWith("\"") || !ssid.endsWith("\"")) {
            ssid = String.format("\"%s\"", ssid);
        }
        return ssid;
    }

    public void setCallback(MSmartCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is the delay queued by run; the mRunning check drops it if success or a
        // supplicant error has already ended the attempt.
        if (msg.what == 1 && mRunning) {
            mRunning = false;
            MSmartErrorMessage errorMessage = new MSmartErrorMessage();
            errorMessage.setErrorCode(4874);
            errorMessage.setErrorMessage("Connect Device timeout!");
            notifyFailed(errorMessage);
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    public void notifyComplete() {
        // Runs inline when already on the main thread; otherwise it is posted through
        // mMainHandler.
        final MSmartCallback callback = this.callback;
        if (null != callback) {
            if (isMainThread()) {
                callback.onComplete();
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        }

    }

    public void notifyFailed(MSmartErrorMessage error) {

        // Every failure path in this class goes through here, so the NetworkMonitor listener is
        // removed on each kind of failure.
        NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(wifiEventListener);
        final MSmartCallback callback = this.callback;
        if (null != callback) {
            if (isMainThread()) {
                callback.onError(error);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }
        }

    }

    @Override
    public void run() {
        LogUtils.d("DeviceApConfigHelper", "ConnectWifiTask is running");

        // If Wi-Fi is disabled, the task fails at once with 4876 without registering the listener
        // or the receiver.
        if (NetworkMonitor.getInstance().getWifiMonitor().isWifiEnabled()) {

            // Quoting happens here so the shortcut comparison below and the match in
            // onWifiConnected both see the quoted form.
            ssid = quoteSsid(mBySSID ? ssid : scanResult.SSID);
            // Shortcut: when the device is already on the target network and reconnecting was not
            // requested, success is reported without connecting.
            if (NetworkMonitor.getInstance().getWifiMonitor().isWifiConnected() && !needReConnected) {
                WifiInfo wifiInfo = NetworkMonitor.getInstance().getWifiMonitor().getConnectWifiInfo();
                if (!TextUtils.isEmpty(ssid) && ssid.equalsIgnoreCase(wifiInfo.getSSID())) {
                    notifyComplete();
                    return;
                }
            }
            // The listener is registered before the connect request, so a connection event during
            // the request can reach it.
            NetworkMonitor.getInstance().registerWifiNetworkEventListener(wifiEventListener);

            if (mBySSID) {
                networkId =  NetworkMonitor.getInstance().getWifiMonitor().connectWifiAccessPoint(ssid, securityType, extras);
            } else {
                networkId =  NetworkMonitor.getInstance().getWifiMonitor().connectWifiAccessPoint(scanResult, extras);
            }

            // On failure here mRunning stays false and the receiver is never registered, so only
            // this one error is reported.
            if (networkId == -1) {
                LogUtils.d("DeviceApConfigHelper", "ConnectWifiTask failed");
                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                errorMessage.setErrorCode(4875);
                errorMessage.setErrorMessage("Network id is invalid!");
                notifyFailed(errorMessage);
            } else {
                // mRunning is set before the receiver is registered, so the first broadcast it
                // gets already passes the guard.
                mRunning = true;
                registerStateReceiver(true);
                // A timeout of zero or less queues no timeout message, and the attempt stays open
                // until a connect or supplicant event arrives.
                if (timeout > 0) {
                    mMainHandler.sendEmptyMessageDelayed(1, timeout);
                }
            }

        } else {
            MSmartErrorMessage errorMessage = new MSmartErrorMessage();
            errorMessage.setErrorCode(4876);
            errorMessage.setErrorMessage("Wifi not enabled!");
            notifyFailed(errorMessage);
        }

    }

    public boolean isNeedReConnected() {
        return needReConnected;
    }

    public void setNeedReConnected(boolean needReConnected) {
        this.needReConnected = needReConnected;
    }
}
