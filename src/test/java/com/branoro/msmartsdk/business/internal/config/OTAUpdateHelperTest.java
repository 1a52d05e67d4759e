/*
 * Tests OTA firmware update through the user device manager against an appliance on the LAN.
 * firmware() writes an image file into a temporary folder under the appliance's expected image
 * name, startOTAUpdate is pointed at that folder, and the image the appliance received is compared
 * byte for byte. The first test reads the version before and after with queryDeviceCurrentVer and
 * checks the progress reports. The second has the appliance drop one block once, and the third
 * writes no image and expects error 5633 with nothing received.
 */
package com.branoro.msmartsdk.business.internal.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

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
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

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
    private final ApplianceStandIn aircon = new ApplianceStandIn("1099511627802", "006965B4913713O1ET9Q2U86CK498428", (byte) 0xAC, new byte[]{0x01, 0x18});
    private MSmartUserDeviceManager devices;

    @Before
    public void setUp() throws Exception {
        SdkCloudRule.onLan(aircon, "HomeWifi", "router-pw");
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
        // Version 10 before the update, so the later 11 shows that the new image took effect.
        Bundle before = (Bundle) SdkCloudRule.call(ref -> devices.queryDeviceCurrentVer(SSID, false, new StepRecorder(ref)));
        assertEquals(10, before.getByte("version"));
        byte[] image = firmware(0x11, 700);

        // The StepRecorder is held directly rather than through SdkCloudRule.call, so its progress
        // list can be checked after await.
        StepRecorder steps = new StepRecorder();
        devices.startOTAUpdate(SSID, folder.getRoot().getPath(), false, true, steps);
        Object done = steps.await();

        assertEquals("ok", done);
        // 700 bytes spans two TFTP blocks of the standard 512 bytes (512 + 188), matching the two
        // progress values.
        assertEquals(Arrays.asList(50, 100), steps.progress);
        assertArrayEquals(image, aircon.firmware.image);
        Bundle after = (Bundle) SdkCloudRule.call(ref -> devices.queryDeviceCurrentVer(SSID, false, new StepRecorder(ref)));
        assertEquals(11, after.getByte("version"));
        // 1920 matches the hardware bytes 0x19 0x20 that firmware() writes into the version
        // record.
        assertEquals(1920, after.getShort("hardware"));
    }

    @Test
    public void aLostBlockIsSentAgain() throws Exception {
        byte[] image = firmware(0x12, 1100);
        // 1100 bytes makes three 512-byte blocks (512, 512, 76); the second is lost once, and the
        // byte-for-byte match shows it was sent again.
        aircon.firmware.loseBlockOnce = 2;

        Object done = SdkCloudRule.call(ref -> devices.startOTAUpdate(SSID, folder.getRoot().getPath(), false, false, new StepRecorder(ref)));

        assertEquals("ok", done);
        assertArrayEquals(image, aircon.firmware.image);
    }

    @Test
    public void aMissingImageIsReportedByTheAppliance() {
        Object done = SdkCloudRule.call(ref -> devices.startOTAUpdate(SSID, folder.getRoot().getPath(), false, false, new StepRecorder(ref)));

        assertEquals(5633, ((MSmartErrorMessage) done).getErrorCode());
        assertEquals(null, aircon.firmware.image);
    }

    /** An image in the firmware folder: its version record (BCD version, hardware 19 20), then filler. */
    private byte[] firmware(int version, int length) throws Exception {
        byte[] image = new byte[length];
        for (int i = 0; i < length; i++) {
            // i * 7 cast to a byte gives a repeating filler, so a misplaced or missing block
            // changes the content.
            image[i] = (byte) (i * 7);
        }
        // The first six bytes become the version record in place of the filler; its version byte
        // is the one read back as the new version.
        System.arraycopy(new byte[]{0x01, 0x19, 0x20, (byte) version, 0x26, 0x12}, 0, image, 0, 6);
        Files.write(new File(folder.getRoot(), aircon.firmware.imageName).toPath(), image);
        return image;
    }
}
