package com.branoro.msmartsdk.business.internal.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.StepRecorder;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Multicast ("MLC") configuration: the router's settings reach an unconfigured appliance stand-in
 * only through the multicast (setting msmartsdk.mlc.multicast points it at loopback); it joins the
 * router and the SDK finds it on the LAN by its random code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceMLCConfigTest {

    /**
     * Used as the connected router's BSSID and in the scan result, and expected back on the
     * appliance as the router's BSSID.
     */
    static final String BSSID = "c8:3a:35:0a:1b:2c";

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private final ApplianceStandIn aircon = new ApplianceStandIn("1099511627811", "004770M6533769E3QR7B4W336K5E8451", (byte) 0xAC, new byte[1]);
    private MSmartUserDeviceManager devices;

    @Before
    public void setUp() {
        // the phone is on the router "HomeWifi", its LAN is loopback
        WifiManager wifi = SdkCloudRule.loopbackWifi();
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setBSSID(BSSID);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        Shadows.shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("HomeWifi", BSSID, "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        System.setProperty("msmartsdk.mlc.multicast", "127.0.0.1");
        devices = sdk.manager(MSmartSDK.DEVICE_MANAGER);
        sdk.login();
    }

    @After
    public void tearDown() {
        devices.stopConfigureDevice();
        DeviceBroadcastManager.getInstance().stopScanDevice();
        aircon.close();
        System.clearProperty("msmartsdk.mlc.multicast");
    }

    @Test
    public void theApplianceJoinsTheRouterFromTheMulticastAndIsFound() throws Exception {
        // The appliance listens on the SDK's multicast port and is also given
        // DeviceBroadcastManager.SEND_PORT, so the LAN scan that follows the multicast can reach
        // it.
        aircon.multicast.listen(MLCManager.MULTICAST_PORT, DeviceBroadcastManager.SEND_PORT);

        Object r = SdkCloudRule.call(ref -> devices.startConfigureDevice("HomeWifi", "router-pw", "[WPA2-PSK-CCMP][ESS]", 6117, "midea_ac_xxxx", new StepRecorder(ref)));

        assertTrue(String.valueOf(r), r instanceof Bundle);
        assertEquals(aircon.sn, ((Bundle) r).getString("SN"));
        assertEquals(aircon.id, ((Bundle) r).getString("deviceID"));
        assertEquals("HomeWifi", aircon.routerSsid);
        assertEquals("router-pw", aircon.routerPassword);
        assertEquals(BSSID, aircon.routerBssid);
        // Exactly one device is stored locally after the success.
        assertEquals(1, devices.getAllDeviceListFromLocal().size());
    }

    @Test
    public void anApplianceThatNeverAppearsEndsInTheTimeoutError() throws InterruptedException {
        AtomicReference<Object> ref = new AtomicReference<>();
        devices.startConfigureDevice("HomeWifi", "router-pw", "[WPA2-PSK-CCMP][ESS]", 6117, "midea_ac_xxxx", new StepRecorder(ref));
        // both searches give up after two minutes (of the main looper's clock, a second a step)
        for (int i = 0; i < 400 && ref.get() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }

        MSmartErrorMessage error = (MSmartErrorMessage) ref.get();
        // Either search may be the one that reports, so both codes are accepted; the code is the
        // assertion message if neither matches.
        assertTrue(String.valueOf(error.getErrorCode()), error.getErrorCode() == 4878 || error.getErrorCode() == 4879);
    }
}
