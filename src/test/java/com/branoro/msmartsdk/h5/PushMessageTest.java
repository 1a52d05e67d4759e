/*
 * Feeds push strings through MSmartH5PushDispatcher and checks two things: the MSmartEvent that
 * reaches a registered listener and the appliance list kept locally. setUp logs in, adds one
 * appliance for the seeded user to the cloud and loads the device list so a local copy exists. It
 * then registers the collecting listener, and tearDown unregisters it. Each push is wrapped as the
 * message field of a JSON object, and the main looper is drained before any assertion.
 */
package com.branoro.msmartsdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A cloud push that opened a page, handed to the SDK, becomes stored state and an SDK event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushMessageTest {

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private final List<MSmartEvent> events = new ArrayList<>();
    /**
     * One listener instance is kept so that tearDown unregisters the same reference setUp
     * registered; a fresh events::add would be a different object.
     */
    private final MSmartEventListener listener = events::add;
    private MSmartUserDeviceManager devices;
    private final String id = "1099511627801";

    @Before
    public void setUp() {
        sdk.login();
        sdk.cloud.addAppliance(new ApplianceStandIn(id, "000000P0000000Q1AC0C9D153F5C1234", (byte) 0xAC, new byte[1]), "Aircon", sdk.seed.userId);
        devices = sdk.manager(MSmartSDK.DEVICE_MANAGER);
        // The list fetch fills the local device list that the offline push changes and that
        // getAllDeviceListFromLocal reads.
        SdkCloudRule.call(ref -> devices.getAllDeviceList(SdkCloudRule.dataCallback(ref)));
        MSmartSDK.getInstance().registerSDKEvent(listener);
    }

    @After
    public void tearDown() {
        MSmartSDK.getInstance().unRegisterSDKEvent(listener);
    }

    private void push(String message) {
        // Quotes in the push text are escaped so the whole text stays one JSON string value.
        MSmartH5PushDispatcher.getInstance().dispatchMessage("{\"message\":\"" + message.replace("\"", "\\\"") + "\"}");
        // Idling the main looper runs what the dispatcher posted, so events and stored state are
        // in place when push returns.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOfflinePushMarksTheApplianceAndRaisesItsEvent() {
        // The push text has four semicolon-separated parts: type, user id, a JSON body naming the
        // appliance, and a last field.
        push("appliance/online/status/off;" + sdk.seed.userId + ";{\"applianceId\":\"" + id + "\"};0");

        assertEquals(1, events.size());
        assertEquals(24581, events.get(0).getEventCode());
        // The extras carry the appliance's id and the name it was added under.
        Bundle extras = events.get(0).getExtraData();
        assertEquals(id, extras.getString("deviceID"));
        assertEquals("Aircon", extras.getString("deviceName"));
        assertFalse(devices.getAllDeviceListFromLocal().get(0).getBoolean("isOnline"));
    }

    @Test
    public void pushesForAnotherUserOrMalformedOnesRaiseNothing() {
        // The three rejected cases are a different user id, a message missing its fourth part, and
        // an unknown type.
        push("appliance/online/status/off;someone-else;{\"applianceId\":\"" + id + "\"};0");
        push("appliance/online/status/off;" + sdk.seed.userId + ";{\"applianceId\":\"" + id + "\"}");
        push("no/such/type;" + sdk.seed.userId + ";{};0");

        assertTrue(events.isEmpty());
        // The appliance keeps the online state that the list fetch gave it.
        assertTrue(devices.getAllDeviceListFromLocal().get(0).getBoolean("isOnline"));
    }
}
