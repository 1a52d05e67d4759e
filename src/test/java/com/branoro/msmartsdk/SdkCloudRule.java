package com.branoro.msmartsdk;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.cloud.AccountCloudServer;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the account cloud stand-in, points the SDK at it (setting msmartsdk.cloud.url), initialises
 * MSmartSDK as an app does, and waits for the managers' callbacks on the main looper.
 */
public class SdkCloudRule extends ExternalResource {

    public static final String APP_KEY = "sdk-test-app-key";
    public AccountCloudServer cloud;
    public AccountCloudServer.Account seed;

    @Override
    protected void before() throws Throwable {
        cloud = new AccountCloudServer(APP_KEY);
        cloud.start(0);
        seed = cloud.addAccount("13800000000", null, "123456", "Seed");
        System.setProperty("msmartsdk.cloud.url", cloud.baseUrl());
        // the phone is on a validated network
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        MSmartSDK.getInstance().initSDK(RuntimeEnvironment.getApplication(), "1017", APP_KEY, "17", "1");
    }

    @Override
    protected void after() {
        System.clearProperty("msmartsdk.cloud.url");
        cloud.stop();
    }

    @SuppressWarnings("unchecked")
    public <T> T manager(String name) {
        return (T) MSmartSDK.getInstance().getSDKManager(name);
    }

    /** Runs the main looper, its clock keeping pace with the wall clock, until the value is set (10 s at most). */
    public static <T> T await(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (ref.get() == null) {
            throw new AssertionError("no callback");
        }
        return ref.get();
    }

    /** A callback recording "ok" or the error. */
    public static MSmartCallback callback(final AtomicReference<Object> ref) {
        return new MSmartCallback() {
            @Override
            public void onComplete() {
                ref.set("ok");
            }

            @Override
            public void onError(MSmartErrorMessage msg) {
                ref.set(msg);
            }
        };
    }

    /** A data callback recording the data or the error. */
    public static <T> MSmartDataCallback<T> dataCallback(final AtomicReference<Object> ref) {
        return new MSmartDataCallback<T>() {
            @Override
            public void onComplete(T data) {
                ref.set(data == null ? "null" : data);
            }

            @Override
            public void onError(MSmartErrorMessage msg) {
                ref.set(msg);
            }
        };
    }

    public static Object call(java.util.function.Consumer<AtomicReference<Object>> job) {
        AtomicReference<Object> ref = new AtomicReference<>();
        job.accept(ref);
        return await(ref);
    }

    /** Logs the seed user in through the user manager. */
    public void login() {
        Object r = call(ref -> ((com.branoro.msmartsdk.openapi.MSmartUserManager) manager(MSmartSDK.USER_MANAGER))
                .loginWithAccount(seed.mobile, "123456", null, callback(ref)));
        if (!"ok".equals(r)) {
            throw new AssertionError("login failed: " + r);
        }
    }

    /** Gives this machine's Wi-Fi the address 127.0.0.1/32, so the SDK's LAN broadcasts stay on loopback. */
    public static WifiManager loopbackWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xFFFFFFFF;
        Shadows.shadowOf(wifi).setDhcpInfo(dhcp);
        return wifi;
    }

    /** The appliance on the phone's (loopback) LAN, configured onto the router given: it serves the SDK's link and answers its scan. */
    public static void onLan(ApplianceStandIn appliance, String routerSsid, String routerPassword) throws Exception {
        loopbackWifi();
        appliance.serveLan(routerSsid, routerPassword);
        appliance.listenForScan(DeviceBroadcastManager.SEND_PORT);
    }
}
