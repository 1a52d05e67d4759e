/*
 * Drives the phone's Wi-Fi for configuration tests through Robolectric's WifiManager shadow. The
 * constructor publishes a scan of the in-range networks and connects to the current one, and
 * await() polls answer() while advancing the main looper. 200 ms after the SDK enables a network,
 * answer() either records it in joined and connects to it, sending the network-state broadcast, or
 * sends a supplicant disconnect broadcast when it is out of range. The asked and answered fields
 * hold the last request seen and the last one answered, so each request gets one answer.
 */
package com.branoro.msmartsdk.business.internal.config;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The phone's Wi-Fi in the configuration tests: it joins a network the SDK enables through
 * WifiManager when that network is in range (connection info and the network-state broadcast), and
 * reports a supplicant failure for one that is not.
 */
class PhoneWifi {

    /**
     * SSIDs without quotes; answer() joins only these, and the set is synchronized because await's
     * polling loop reads it.
     */
    final Set<String> inRange = Collections.synchronizedSet(new HashSet<String>());
    /** Every network joined on the SDK's request, in order. */
    final List<String> joined = Collections.synchronizedList(new ArrayList<String>());
    private final ShadowWifiManager wifi;
    private Pair<Integer, Boolean> asked;
    private Pair<Integer, Boolean> answered;
    private long askedAt;

    PhoneWifi(String current, String... inRange) {
        wifi = Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        this.inRange.addAll(Arrays.asList(inRange));
        scanShows(inRange);
        connectTo(current);
    }

    /** The networks the last Wi-Fi scan lists. */
    void scanShows(String... ssids) {
        List<ScanResult> scan = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            result.BSSID = bssid(ssid);
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            scan.add(result);
        }
        wifi.setScanResults(scan);
    }

    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf(info).setBSSID(bssid(ssid));
        wifi.setConnectionInfo(info);
        Intent state = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        state.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(state);
    }

    static String bssid(String ssid) {
        // Each SSID's BSSID comes from its length, so "HomeWifi" gets a4:c1:38:00:00:08 and SSIDs
        // of equal length share one.
        return String.format("a4:c1:38:00:00:%02x", ssid.length());
    }

    /** Answers the join the SDK last asked for, once, a moment after it asked (as a phone does). */
    private void answer() {
        Pair<Integer, Boolean> enabled = wifi.getLastEnabledNetwork();
        // A different pair object, compared by reference, counts as a new request, so the 200 ms
        // delay restarts from now.
        if (enabled != asked) {
            asked = enabled;
            askedAt = System.currentTimeMillis();
        }
        // Nothing to answer when there is no request, when the request was already answered, or
        // when less than 200 ms has passed since it was made.
        if (enabled == null || enabled == answered || System.currentTimeMillis() - askedAt < 200) {
            return;
        }
        answered = enabled;
        WifiConfiguration config = wifi.getWifiConfiguration(enabled.first);
        // WifiConfiguration holds the SSID in double quotes, as Android does, so they are stripped
        // before the lookup in inRange.
        String ssid = config.SSID.replace("\"", "");
        if (inRange.contains(ssid)) {
            joined.add(ssid);
            connectTo(ssid);
        } else {
            Intent failed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            // The cast picks the Parcelable overload of putExtra for the enum, which would
            // otherwise also match the Serializable one.
            failed.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED);
            failed.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
            RuntimeEnvironment.getApplication().sendBroadcast(failed);
        }
    }

    /** Runs the main looper and the phone until the value is set. */
    <T> T await(AtomicReference<T> ref, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Each round answers the SDK, then advances the main looper 10 ms and sleeps 10 ms, so
        // looper time roughly keeps pace with wall time; seconds bounds the wall time.
        while (ref.get() == null && System.currentTimeMillis() < end) {
            answer();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the null check below then fails it.
                break;
            }
        }
        if (ref.get() == null) {
            throw new AssertionError("no result");
        }
        return ref.get();
    }
}
