package com.branoro.msmartsdk.business;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Scanning the LAN: the SDK's discovery broadcast is answered by an appliance stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanScanTest {

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private final ApplianceStandIn aircon = new ApplianceStandIn("1099511627801", "000210M8868444Q7ZO2A3U216T0A1619", (byte) 0xAC, new byte[1]);
    private MSmartDeviceManager devices;

    @Before
    public void setUp() throws Exception {
        // this machine's Wi-Fi: 127.0.0.1/32, so the broadcast address is loopback
        SdkCloudRule.loopbackWifi();
        aircon.lanPort = 6444;
        aircon.listenForScan(DeviceBroadcastManager.SEND_PORT);
        devices = sdk.manager(MSmartSDK.DEVICE_MANAGER);
        sdk.login();
    }

    @After
    public void tearDown() {
        devices.removeDeviceScanListener(null);
        DeviceBroadcastManager.getInstance().stopScanDevice();
        aircon.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theApplianceOnTheLanIsFound() {
        AtomicReference<List<Bundle>> found = new AtomicReference<>();
        // Registering the listener is what starts the scan here; no explicit scan call is made.
        devices.registerDeviceScanListener(list -> {
            // Empty lists are ignored, and compareAndSet keeps the first non-empty list, so later
            // callbacks cannot replace it while the assertions run.
            if (!list.isEmpty()) {
                found.compareAndSet(null, list);
            }
        });

        List<Bundle> list = SdkCloudRule.await(found);

        assertEquals(1, list.size());
        assertEquals(aircon.sn, list.get(0).getString("SN"));
        assertEquals(aircon.id, list.get(0).getString("deviceID"));
        // The expected SSID ends with the serial's characters at indexes 24 to 27, here 3F5C.
        assertEquals("midea_ac_3F5C", list.get(0).getString("deviceSSID"));
    }
}
