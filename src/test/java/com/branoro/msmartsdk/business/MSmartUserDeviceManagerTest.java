package com.branoro.msmartsdk.business;

import static com.branoro.msmartsdk.SdkCloudRule.call;
import static com.branoro.msmartsdk.SdkCloudRule.callback;
import static com.branoro.msmartsdk.SdkCloudRule.dataCallback;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.StepRecorder;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.cloud.AccountCloudServer;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** The device jobs through MSmartSDK's device manager against the account cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MSmartUserDeviceManagerTest {

    static final String SN = "000000P0000000Q1AC0C9D153F5C1234";

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private MSmartUserDeviceManager devices;
    private ApplianceStandIn aircon;

    @Before
    public void setUp() {
        devices = sdk.manager(MSmartSDK.DEVICE_MANAGER);
        aircon = new ApplianceStandIn("1099511627801", SN, (byte) 0xAC, new byte[]{0x01, 0x18});
        sdk.login();
    }

    @SuppressWarnings("unchecked")
    private List<Bundle> list() {
        // Fetches the device list from the cloud and casts the callback result; the tests also use
        // it to load devices before control.
        return (List<Bundle>) call(ref -> devices.getAllDeviceList(dataCallback(ref)));
    }

    @Test
    public void listGivesTheUsersAppliancesAndKeepsThemLocally() {
        sdk.cloud.addAppliance(aircon, "Living room", sdk.seed.userId);
        // Replacing every '1' gives a second serial, 000000P0000000Q2AC0C9D253F5C2234, and the
        // owner "someone" is not the logged-in user, so it must not be listed.
        sdk.cloud.addAppliance(new ApplianceStandIn("1099511627802", SN.replace('1', '2'), (byte) 0x13, new byte[1]), "Not mine", "someone");

        List<Bundle> list = list();

        // Only the seeded user's appliance is listed.
        assertEquals(1, list.size());
        Bundle ac = list.get(0);
        assertEquals(aircon.id, ac.getString("deviceID"));
        assertEquals("the serial travels encrypted and is decrypted", SN, ac.getString("SN"));
        assertEquals("midea_ac_3F5C", ac.getString("deviceSSID"));
        assertTrue(ac.getBoolean("isOwner"));
        // The list call also filled the local copy read here without a network call.
        assertEquals(1, devices.getAllDeviceListFromLocal().size());
    }

    @Test
    public void activateBindsTheApplianceAndDeleteUnbindsIt() {
        // A null owner registers the appliance unbound, ready for activation.
        AccountCloudServer.Appliance ap = sdk.cloud.addAppliance(aircon, "new", null);

        // The activation binds by serial and sets the name and type string; the cloud record then
        // shows the seeded user as owner.
        assertEquals("ok", call(ref -> devices.activeDeviceBySn(SN, "Bedroom", "0xAC", callback(ref))));
        assertEquals(sdk.seed.userId, ap.ownerId);
        assertEquals("Bedroom", ap.name);
        assertEquals(1, devices.getAllDeviceListFromLocal().size());

        assertEquals("ok", call(ref -> devices.deleteDevice(aircon.id, callback(ref))));
        // Deleting clears the owner in the cloud and empties the local list.
        assertNull(ap.ownerId);
        assertTrue(devices.getAllDeviceListFromLocal().isEmpty());
    }

    @Test
    public void shareReachesTheOtherUserAndTheUserList() {
        sdk.cloud.addAppliance(aircon, "Living room", sdk.seed.userId);
        // Bob is an account only; he is not logged in, so the share is made by the seeded user.
        AccountCloudServer.Account bob = sdk.cloud.addAccount("13900000003", null, "pw", "Bob");

        assertEquals("ok", call(ref -> devices.inviteDeviceUser(aircon.id, bob.userId, callback(ref))));
        @SuppressWarnings("unchecked")
        List<Bundle> users = (List<Bundle>) call(ref -> devices.getDeviceUserList(Collections.singletonList(aircon.id), dataCallback(ref)));

        // The user list for this one appliance has one entry, the shared-to account.
        assertEquals(1, users.size());
        assertTrue(users.get(0).toString(), users.get(0).toString().contains("Bob"));
    }

    @Test
    public void addingAnApplianceBoundByAnotherUserIsRefused() {
        AccountCloudServer.Account other = sdk.cloud.addAccount("13900000004", null, "pw", "Other");
        sdk.cloud.addAppliance(aircon, "theirs", other.userId);
        // A StepRecorder is used as the callback and the final result lands in the same reference.
        Object r = call(ref -> devices.addDevice(aircon.id, SN, new StepRecorder(ref)));
        MSmartErrorMessage error = (MSmartErrorMessage) r;
        // The refusal uses error code 16386, and its extras name the account that owns the
        // appliance.
        assertEquals(16386, error.getErrorCode());
        assertEquals(other.userId, ((Bundle) error.getExtras()).getString("userId"));
    }

    @Test
    public void controlWithoutLanGoesThroughTheCloudToTheAppliance() {
        sdk.cloud.addAppliance(aircon, "Living room", sdk.seed.userId);
        // Loads the device list first so the SDK knows the appliance before sending to it.
        list();
        byte[] control = UartDatagram.encodeDataBytes(new byte[]{0x01, 0x1A}, UartDatagram.MSG_TYPE_DEV_CONTROL, (byte) 0xAC, (byte) 9).getDataBytes();

        Object r = call(ref -> devices.sendDeviceData(aircon.id, control, dataCallback(ref)));
        assertTrue(String.valueOf(r), r instanceof byte[]);
        byte[] reply = (byte[]) r;

        assertArrayEquals(new byte[]{0x01, 0x1A}, aircon.status);
        // Byte 1 of the reply holds the frame length; the copy keeps that many bytes plus one,
        // with & 0xff reading it as unsigned.
        byte[] frame = java.util.Arrays.copyOf(reply, (reply[1] & 0xff) + 1);
        assertArrayEquals(new byte[]{0x01, 0x1A}, UartDatagram.fromDataBytes(frame).getBody());
        // The cloud transport path was used, since this test has no LAN link to the appliance.
        assertTrue(sdk.cloud.requests.contains("/b2bgateway/device/transport"));

        aircon.status = null;
        sdk.cloud.appliances.get(aircon.id).online = false;
        MSmartErrorMessage offline = (MSmartErrorMessage) call(ref -> devices.sendDeviceData(aircon.id, control, dataCallback(ref)));
        // Only a non-empty error message is checked, not a specific code.
        assertFalse(offline.getErrorMessage().isEmpty());
    }
}
