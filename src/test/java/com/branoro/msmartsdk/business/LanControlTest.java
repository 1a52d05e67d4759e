package com.branoro.msmartsdk.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** Controlling an appliance found on the LAN: the frame goes over the TCP link, not the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanControlTest {

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private final ApplianceStandIn aircon = new ApplianceStandIn("1099511627801", "000210M8868444Q7ZO2A3U216T0A1619", (byte) 0xAC, new byte[]{0x01, 0x18});
    private MSmartUserDeviceManager devices;

    @Before
    public void setUp() throws Exception {
        // the appliance answers discovery plainly, so the SDK links to it as a legacy appliance
        SdkCloudRule.onLan(aircon, "HomeWifi", "router-pw");
        // The owner is the seeded account that sdk.login() signs in as, so the appliance appears
        // in that user's device list.
        sdk.cloud.addAppliance(aircon, "Living room", sdk.seed.userId);
        sdk.login();
        devices = sdk.manager(MSmartSDK.DEVICE_MANAGER);
        // The list result is thrown away; the call is made only for its effect on the SDK before
        // scanning starts.
        SdkCloudRule.call(ref -> devices.getAllDeviceList(SdkCloudRule.dataCallback(ref)));
    }

    @After
    public void tearDown() {
        // Stops the scan begun in the test so it does not carry over into the next test.
        DeviceBroadcastManager.getInstance().stopScanDevice();
        aircon.close();
    }

    @Test
    public void controlGoesOverTheLanOnceTheApplianceIsFound() {
        ((com.branoro.msmartsdk.openapi.MSmartDeviceManager) devices).startScanLanDevice();
        AtomicReference<Object> connected = new AtomicReference<>();
        new Thread(() -> {
            // Polls at most 200 times, 50 ms apart, so for about ten seconds, and stops early once
            // the flag is set.
            for (int i = 0; i < 200 && connected.get() == null; i++) {
                if (DevicePoolManager.getInstance().getDeviceChannelByID(aircon.id).isConnected()) {
                    connected.set(true);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt ends the polling without setting the flag.
                    return;
                }
            }
        }).start();
        // The control frame is sent only after the channel is seen connected, so it can take the
        // LAN path.
        SdkCloudRule.await(connected);

        // Wraps body {0x01, 0x1A} in a device-control datagram for this appliance's type byte;
        // only the bytes are kept.
        byte[] control = UartDatagram.encodeDataBytes(new byte[]{0x01, 0x1A}, UartDatagram.MSG_TYPE_DEV_CONTROL, (byte) 0xAC, (byte) 9).getDataBytes();
        Object reply = SdkCloudRule.call(ref -> devices.sendDeviceData(aircon.id, control, SdkCloudRule.dataCallback(ref)));

        assertTrue(String.valueOf(reply), reply instanceof byte[]);
        byte[] frame = (byte[]) reply;
        // Byte 1 of the reply holds the frame length, so the copy keeps that many bytes plus one,
        // e.g. 0x0B keeps 12; & 0xff reads the byte as unsigned so lengths above 127 are not
        // negative.
        assertArrayEquals(new byte[]{0x01, 0x1A}, UartDatagram.fromDataBytes(Arrays.copyOf(frame, (frame[1] & 0xff) + 1)).getBody());
        assertArrayEquals(new byte[]{0x01, 0x1A}, aircon.status);
        // The transport path is the one the cloud test sees used, so its absence shows the frame
        // went over the LAN.
        assertFalse("the cloud was not asked", sdk.cloud.requests.contains("/b2bgateway/device/transport"));
    }
}
