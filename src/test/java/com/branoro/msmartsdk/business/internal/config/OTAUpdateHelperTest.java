package com.branoro.msmartsdk.business.internal.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Firmware OTA through the device manager: the appliance, found on the LAN by its SSID, reads the
 * image from the app's TFTP server and then reports the image's version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OTAUpdateHelperTest {

    private static final String SSID = "midea_ac_AB12";
    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ApplianceStandIn aircon = new ApplianceStandIn("1099511627802", "000000P0000000Q1AC0C9D15AB125678", (byte) 0xAC, new byte[]{0x01, 0x18});
    private final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
    private MSmartUserDeviceManager devices;

    @Before
    public void setUp() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xFFFFFFFF;
        Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        aircon.serveLan("HomeWifi", "router-pw");
        aircon.listenForScan(DeviceBroadcastManager.SEND_PORT);
        sdk.login();
        devices = sdk.manager(MSmartSDK.DEVICE_MANAGER);
    }

    @After
    public void tearDown() {
        DeviceBroadcastManager.getInstance().stopScanDevice();
        aircon.close();
    }

    @Test
    public void theApplianceTakesTheFirmwareAndReportsItsVersion() throws Exception {
        Bundle before = (Bundle) SdkCloudRule.call(ref -> devices.queryDeviceCurrentVer(SSID, false, steps(ref)));
        assertEquals(10, before.getByte("version"));
        byte[] image = firmware(0x11, 700);

        Object done = SdkCloudRule.call(ref -> devices.startOTAUpdate(SSID, folder.getRoot().getPath(), false, true, steps(ref)));

        assertEquals("ok", done);
        assertEquals(Arrays.asList(50, 100), progress);
        assertArrayEquals(image, aircon.firmware.image);
        Bundle after = (Bundle) SdkCloudRule.call(ref -> devices.queryDeviceCurrentVer(SSID, false, steps(ref)));
        assertEquals(11, after.getByte("version"));
        assertEquals(1920, after.getShort("hardware"));
    }

    @Test
    public void aLostBlockIsSentAgain() throws Exception {
        byte[] image = firmware(0x12, 1100);
        aircon.firmware.loseBlockOnce = 2;

        Object done = SdkCloudRule.call(ref -> devices.startOTAUpdate(SSID, folder.getRoot().getPath(), false, false, steps(ref)));

        assertEquals("ok", done);
        assertArrayEquals(image, aircon.firmware.image);
    }

    @Test
    public void aMissingImageIsReportedByTheAppliance() {
        Object done = SdkCloudRule.call(ref -> devices.startOTAUpdate(SSID, folder.getRoot().getPath(), false, false, steps(ref)));

        assertEquals(5633, ((MSmartErrorMessage) done).getErrorCode());
        assertEquals(null, aircon.firmware.image);
    }

    /** An image in the firmware folder: its version record (BCD version, hardware 19 20), then filler. */
    private byte[] firmware(int version, int length) throws Exception {
        byte[] image = new byte[length];
        for (int i = 0; i < length; i++) {
            image[i] = (byte) (i * 7);
        }
        System.arraycopy(new byte[]{0x01, 0x19, 0x20, (byte) version, 0x26, 0x12}, 0, image, 0, 6);
        Files.write(new File(folder.getRoot(), aircon.firmware.imageName).toPath(), image);
        return image;
    }

    private MSmartStepDataCallback<Bundle> steps(final AtomicReference<Object> ref) {
        return new MSmartStepDataCallback<Bundle>() {
            @Override
            public void onStepChanged(int totalStep, int currentStep, Bundle extraData) {
                progress.add(currentStep);
            }

            @Override
            public void onComplete(Bundle data) {
                ref.set(data == null ? "ok" : data);
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                ref.set(error);
            }
        };
    }
}
