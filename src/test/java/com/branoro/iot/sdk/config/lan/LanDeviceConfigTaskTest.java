/*
 * Runs the device manager's configuration of a LAN device against a FakeDevice in three cases. One
 * is a successful AP-mode run, one is a run where the device stays silent, and one passes a
 * refused multicast type. Setup points the SDK at a fresh FakeDevice. Teardown stops any
 * configuration still in progress before closing the device and the broadcast listener, so no task
 * is left running against the closed device. The params helper builds the LAN parameters both AP
 * tests use.
 */
package com.branoro.iot.sdk.config.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branoro.iot.sdk.ConfigRecorder;
import com.branoro.iot.sdk.FakeDevice;
import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.common.utils.CodecUtils;
import com.branoro.iot.sdk.config.ConfigType;
import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;
import com.branoro.iot.sdk.local.codec.HexUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LanDeviceConfigTaskTest {

    private FakeDevice fake;

    @Before
    public void setUp() throws Exception {
        fake = new FakeDevice();
        ConfigRecorder.pointSdkAt(RuntimeEnvironment.getApplication(), fake);
    }

    @After
    public void tearDown() throws Exception {
        MideaSDK.getInstance().getDeviceManager().stopConfigureDevice();
        fake.close();
        DeviceBroadcastManager.getInstance().stopListenReceivePort();
    }

    private LanConfigParams params() {
        // Uses the SSID of this test's FakeDevice, so the run targets that device. The context is
        // set on its own line, outside the chained setter.
        LanConfigParams params = new LanConfigParams().setDeviceSsid(fake.ssid);
        params.setContext(RuntimeEnvironment.getApplication());
        return params;
    }

    @Test
    public void addsADeviceFoundOnTheRouterThroughTheDeviceManager() throws Exception {
        ConfigRecorder recorder = new ConfigRecorder();
        MideaSDK.getInstance().getDeviceManager().startConfigureDevice(params(), ConfigType.TYPE_AP, recorder);

        assertTrue(recorder.await(20));
        assertNull(String.valueOf(recorder.error), recorder.error);
        // The four steps must arrive in exactly this order, with the ID write before the
        // basic-info read.
        assertEquals(Arrays.asList(MideaConfigStepName.FIND_DEVICE_IN_ROUTER, MideaConfigStepName.CONNECT_DEVICE,
                MideaConfigStepName.WRITE_DEVICE_ID, MideaConfigStepName.GET_DEVICE_BASIC_INFO), recorder.steps);
        // The FakeDevice logs each command it receives. Exactly two are expected, 0x43 then 0x20,
        // in that order and nothing else.
        assertEquals(Arrays.asList(0x43, 0x20), fake.commands);
        // The reported ID must be derived from the FakeDevice's raw id bytes, hex-encoded by
        // HexUtils2 and then converted by CodecUtils.
        assertEquals(CodecUtils.convertDeviceId(HexUtils2.bytesToHex(fake.id)), recorder.device.getDeviceID());
        assertEquals("AC", recorder.device.getDeviceType());
        assertEquals("258", recorder.device.getDeviceSubtype());
    }

    @Test
    public void aDeviceThatNeverAnswersTheIdWriteTimesOut() throws Exception {
        // The error code shows the run gets as far as the ID write before the missing reply ends
        // it, all within the 20 s await.
        fake.silent = true;
        ConfigRecorder recorder = new ConfigRecorder();
        MideaSDK.getInstance().getDeviceManager().startConfigureDevice(params(), ConfigType.TYPE_AP, recorder);

        assertTrue(recorder.await(20));
        assertEquals(ErrorCodes.ErrorCode2.WRITE_DEVICE_ID_TIMEOUT, recorder.error.getErrorCode());
    }

    @Test
    public void multicastConfigurationIsRefused() throws Exception {
        ConfigRecorder recorder = new ConfigRecorder();
        // Multicast params go with TYPE_MLC. The refusal is read from the sub-error code, not the
        // main code, and the 1 s await shows it comes without any network wait.
        com.branoro.iot.sdk.config.kl.DeviceKLConfigParams kl = new com.branoro.iot.sdk.config.kl.DeviceKLConfigParams();
        kl.setContext(RuntimeEnvironment.getApplication());
        MideaSDK.getInstance().getDeviceManager().startConfigureDevice(kl, ConfigType.TYPE_MLC, recorder);

        assertTrue(recorder.await(1));
        assertEquals(ErrorCodes.ErrorCode2.CONFIG_TYPE_UNSUPPORTED, recorder.error.getSubErrorCode());
    }
}
