/*
 * Drives the second MQTT gateway manager's configuration through two outcomes against a FakeDevice
 * that the SDK is pointed at before each test. In the first, an already connected gateway is
 * searched for once a clock-driven grace period passes. In the second, a run with no config mode
 * fails. Each test waits on a ConfigRecorder, which collects the reported steps, the device and
 * the error. Teardown closes the FakeDevice and stops the broadcast manager's receive port, so
 * each test starts with a new device and a stopped listener.
 */
package com.branoro.iot.sdk.config.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branoro.iot.sdk.ConfigRecorder;
import com.branoro.iot.sdk.FakeDevice;
import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MqttGatewayConfigTaskTest {

    private FakeDevice fake;

    @Before
    public void setUp() throws Exception {
        fake = new FakeDevice();
        // Runs before any start call, so every configuration in the test is aimed at this test's
        // own FakeDevice and its SSID.
        ConfigRecorder.pointSdkAt(RuntimeEnvironment.getApplication(), fake);
    }

    @After
    public void tearDown() throws Exception {
        fake.close();
        DeviceBroadcastManager.getInstance().stopListenReceivePort();
    }

    @Test
    public void aGatewayAlreadyOnTheNetworkIsFoundAfterItsGracePeriod() throws Exception {
        GatewayConfigParams params = new GatewayConfigParams();
        params.setContext(RuntimeEnvironment.getApplication());
        params.deviceSsid = fake.ssid;
        // Marking the phone as already on the gateway's network selects the path asserted below,
        // CONNECT_ROUTER then FIND_DEVICE_IN_WAN. The second test leaves this unset and fails for
        // lack of a config mode.
        params.setAlreadyConnected(true);
        ConfigRecorder recorder = new ConfigRecorder();
        MideaSDK.getInstance().getMqttSecondGatewayManager().startConfigureGateway(params, recorder);
        // the task gives the gateway 10 s before searching
        Thread.sleep(300);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));

        assertTrue(recorder.await(20));
        // The error's text becomes the failure message, and String.valueOf turns a null error into
        // the text "null" instead of throwing.
        assertNull(String.valueOf(recorder.error), recorder.error);
        assertEquals(Arrays.asList(MideaConfigStepName.CONNECT_ROUTER, MideaConfigStepName.FIND_DEVICE_IN_WAN),
                recorder.steps);
        assertEquals("ac", recorder.device.getDeviceType());
        assertEquals("0", recorder.device.getDeviceID());
    }

    @Test
    public void withoutAConfigModeNothingIsSentAndTheRunFails() throws Exception {
        GatewayConfigParams params = new GatewayConfigParams();
        params.setContext(RuntimeEnvironment.getApplication());
        params.deviceSsid = fake.ssid;
        ConfigRecorder recorder = new ConfigRecorder();
        MideaSDK.getInstance().getMqttSecondGatewayManager().startConfigureGateway(params, recorder);

        // No clock advance is needed here, because the missing mode is reported within the 10 s
        // await.
        assertTrue(recorder.await(10));
        assertEquals(ErrorCodes.Gateway.NO_CONFIG_MODE, recorder.error.getErrorCode());
    }
}
