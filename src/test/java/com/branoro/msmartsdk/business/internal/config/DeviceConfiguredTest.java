/*
 * Checks that adding an appliance already joined to the router, through the family device manager,
 * returns its SN and device ID and sends it a basic-info query over the LAN. It also checks that
 * an appliance the cloud shows in another account's family is refused before anything reaches it.
 * setUp places the appliance on the LAN, registers it and a family owned by the logged-in user in
 * the cloud, then logs in. Each test goes through add(), which blocks until the callback's final
 * value arrives. tearDown stops the LAN scan and closes the appliance.
 */
package com.branoro.msmartsdk.business.internal.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.StepRecorder;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.cloud.AccountCloudServer;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.branoro.msmartsdk.openapi.MSmartFamilyDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Adding an appliance already on the router to a family: found on the LAN, linked, asked its basic info, bound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceConfiguredTest {

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private final ApplianceStandIn aircon = new ApplianceStandIn("1099511627821", "004212F3016242U7NV5D9W228R5I0922", (byte) 0xAC, new byte[1]);
    private AccountCloudServer.Appliance record;
    private MSmartFamilyDeviceManager devices;
    private String familyId;

    @Before
    public void setUp() throws Exception {
        SdkCloudRule.onLan(aircon, "HomeWifi", "router-pw");
        // The returned record is kept so a test can change its owner and family before adding.
        record = sdk.cloud.addAppliance(aircon, "new", null);
        familyId = sdk.cloud.addFamily("Home", sdk.seed.userId).id;
        devices = sdk.manager(MSmartSDK.FAMILY_DEVICE_MANAGER);
        sdk.login();
    }

    @After
    public void tearDown() {
        DeviceBroadcastManager.getInstance().stopScanDevice();
        aircon.close();
    }

    /**
     * Blocks until the StepRecorder puts the final value in the reference: a Bundle on success or
     * an MSmartErrorMessage on failure, as the two tests cast it.
     */
    private Object add() {
        return SdkCloudRule.call(ref -> devices.addDevice(aircon.sn, "midea_ac_3F5C", familyId, new StepRecorder(ref)));
    }

    @Test
    public void theApplianceOnTheRouterIsLinkedAndAdded() {
        Object r = add();

        assertTrue(String.valueOf(r), r instanceof Bundle);
        assertEquals(aircon.sn, ((Bundle) r).getString("SN"));
        assertEquals(aircon.id, ((Bundle) r).getString("deviceID"));
        boolean askedBasicInfo = false;
        // Any received frame whose message type is the basic-info query sets the flag, so the
        // order and number of frames don't matter.
        for (byte[] frame : aircon.received) {
            askedBasicInfo |= UartDatagram.fromDataBytes(frame).getMsgType() == UartDatagram.MSG_TYPE_BASIC_INFO_QUERY;
        }
        assertTrue("the A0 basic info was asked over the LAN", askedBasicInfo);
    }

    @Test
    public void anApplianceBoundToAFamilyIsRefused() {
        AccountCloudServer.Account other = sdk.cloud.addAccount("13900000005", null, "pw", "Other");
        // Moving the record into another account's family makes the appliance look bound
        // elsewhere, and the expected error extras name that family.
        record.ownerId = other.userId;
        record.homegroupId = sdk.cloud.addFamily("Theirs", other.userId).id;

        MSmartErrorMessage error = (MSmartErrorMessage) add();

        assertEquals(16386, error.getErrorCode());
        assertEquals(record.homegroupId, ((Bundle) error.getExtras()).getString("familyId"));
        assertEquals("Theirs", ((Bundle) error.getExtras()).getString("familyName"));
        // No frame reached the appliance, so the refusal comes before any LAN contact.
        assertTrue(aircon.received.isEmpty());
    }
}
