/*
 * Runs DeviceApConfigTask end to end against a FakeDevice, with the phone's Wi-Fi joins replaced
 * by a recording stub. setUp builds a new fake for each test and points the SDK at it. Each test
 * starts a task with the same parameters and waits on a ConfigRecorder for completion or error.
 * The assertions cover the order of reported steps, the networks joined, the commands that reached
 * the device, and the device fields returned. Router refusal, router timeout with resume, the
 * single-command flow of newer devices, and the mapping from scan capabilities to security types
 * are tested separately.
 */
package com.branoro.iot.sdk.config.ap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.branoro.iot.sdk.ConfigRecorder;
import com.branoro.iot.sdk.FakeDevice;
import com.branoro.iot.sdk.common.ErrorCodes;
import com.branoro.iot.sdk.common.utils.CodecUtils;
import com.branoro.iot.sdk.common.wifi.WifiConnector;
import com.branoro.iot.sdk.config.ConfigState;
import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.local.RouterInfoCache;
import com.branoro.iot.sdk.local.broadcast.DeviceBroadcastManager;
import com.branoro.iot.sdk.local.codec.HexUtils2;
import com.branoro.msmartsdk.access.local.request.WriteWifiCfgRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceApConfigTaskTest {

    private FakeDevice fake;
    /**
     * SSIDs in the order the task asked the stub to join them.
     */
    private final List<String> joined = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Result the stub returns for HomeRouter joins; this is separate from fake.routerResult, which
     * is the device's answer to command 0x68.
     */
    private volatile int routerResult;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        fake = new FakeDevice();
        ConfigRecorder.pointSdkAt(app, fake);
    }

    @After
    public void tearDown() throws Exception {
        fake.close();
        // The broadcast manager is a singleton, so its scan and its listener are stopped before
        // the next test creates a new fake.
        DeviceBroadcastManager.getInstance().stopScanDevice();
        DeviceBroadcastManager.getInstance().stopListenReceivePort();
    }

    /** The phone's Wi-Fi: every join succeeds except the router's, which answers routerResult. */
    private DeviceApConfigTask newTask() {
        DeviceApConfigTask task = new DeviceApConfigTask();
        task.wifiConnector = new WifiConnector() {
            @Override
            public int connect(String ssid, String security, String password, Integer timeoutMs) {
                joined.add(ssid);
                // Every other SSID, the device AP included, joins with result 0.
                return "HomeRouter".equals(ssid) ? routerResult : 0;
            }
        };
        return task;
    }

    private DeviceApConfigParams params() {
        // The device AP SSID is the fake's; the router uses WPA2-PSK capabilities and the password
        // secret123.
        return new DeviceApConfigParams(RuntimeEnvironment.getApplication(), fake.ssid, "HomeRouter",
                "[WPA2-PSK-CCMP][ESS]", "secret123");
    }

    @Test
    public void configuresTheDeviceThroughAllStepsAndFindsItOnTheRouter() throws Exception {
        ConfigRecorder recorder = new ConfigRecorder();
        newTask().startConfig(params(), recorder);

        assertTrue(recorder.await(20));
        assertNull(String.valueOf(recorder.error), recorder.error);
        assertEquals(Arrays.asList(MideaConfigStepName.ENABLE_WIFI, MideaConfigStepName.CONNECT_ROUTER,
                MideaConfigStepName.CONNECT_DEVICE_AP, MideaConfigStepName.FIND_DEVICE_IN_AP,
                MideaConfigStepName.CONNECT_DEVICE, MideaConfigStepName.WRITE_DEVICE_ID,
                MideaConfigStepName.GET_DEVICE_BASIC_INFO, MideaConfigStepName.WRITE_WIFI_CONFIGURATION,
                MideaConfigStepName.SWITCH_STA, MideaConfigStepName.RECONNECT_ROUTER,
                MideaConfigStepName.FIND_DEVICE_IN_ROUTER), recorder.steps);
        // The phone joins the router, then the device AP, then the router again.
        assertEquals(Arrays.asList("HomeRouter", fake.ssid, "HomeRouter"), joined);
        // These devices get the id write 0x43, the A0 query 0x20, the Wi-Fi config 0x68 and then
        // 0x81, the switch named in the newer-device test.
        assertEquals(Arrays.asList(0x43, 0x20, 0x68, 0x81), fake.commands);

        // the id the device was given comes back as its decimal id
        assertTrue(HexUtils2.bytesToHex(fake.id), !Arrays.equals(new byte[6], fake.id));
        // The id comes from the 0x43 write and is read back from a later scan answer, so it must
        // be non-zero and must match CodecUtils.encodeDeviceId of its hex form.
        assertEquals(CodecUtils.encodeDeviceId(HexUtils2.bytesToHex(fake.id)), recorder.device.getDeviceID());
        assertEquals(fake.sn, recorder.device.getDeviceSN());
        assertEquals("AC", recorder.device.getDeviceType());
        // Subtype bytes 0x02 0x01 are read as 0x0102 = 258.
        assertEquals("258", recorder.device.getDeviceSubtype());
        // Security type 2 is what parseSecurityType gives for the WPA2-PSK capabilities in params.
        assertArrayEquals(new WriteWifiCfgRequest("HomeRouter", "secret123", (byte) 2).toBytes(), fake.routerPayload);
        // A successful run stores the router password in RouterInfoCache.
        assertEquals("secret123", RouterInfoCache.getInstance().getPassword("HomeRouter"));
    }

    @Test
    public void newerDevicesGetTheWholeWifiConfigurationInOneCommand() throws Exception {
        // From now on, scan answers carry UDP version 3.
        fake.udpVersion = 3;
        ConfigRecorder recorder = new ConfigRecorder();
        newTask().startConfig(params(), recorder);

        assertTrue(recorder.await(20));
        assertNull(String.valueOf(recorder.error), recorder.error);
        // Only command 0x70 reaches the device, carrying the whole Wi-Fi configuration.
        assertEquals("no id write, A0 query or switch", Arrays.asList(0x70), fake.commands);
        assertEquals(fake.sn, recorder.device.getDeviceSN());
    }

    @Test
    public void aRouterTheDeviceRefusesEndsTheRunWithThePackedCode() throws Exception {
        // The device answers the Wi-Fi config command with 1 instead of 0.
        fake.routerResult = 1;
        ConfigRecorder recorder = new ConfigRecorder();
        DeviceApConfigTask task = newTask();
        task.startConfig(params(), recorder);

        assertTrue(recorder.await(20));
        assertNotNull(recorder.error);
        // The top-level code is packed from module, source and sub-code; the sub-code is also
        // exposed on its own.
        assertEquals(ErrorCodes.create(ErrorCodes.ErrorModule.CONFIG, ErrorCodes.ErrorSource.SDK,
                ErrorCodes.ErrorCode2.WRITE_WIFI_FAILED), recorder.error.getErrorCode());
        assertEquals(ErrorCodes.ErrorCode2.WRITE_WIFI_FAILED, recorder.error.getSubErrorCode());
        assertEquals(ConfigState.STATE_ERROR, task.getState());
        // The failure is reported once, under the serial number taken from the scan.
        assertEquals(Collections.singletonList(fake.sn), recorder.reportedSns);
    }

    @Test
    public void aRouterTimeoutWaitsAndResumeGoesOnOnceThePhoneIsOnTheRouter() throws Exception {
        // Only the phone's joins of HomeRouter time out, and the first join of the run is to the
        // router.
        routerResult = WifiConnector.RESULT_TIMEOUT;
        ConfigRecorder recorder = new ConfigRecorder();
        DeviceApConfigTask task = newTask();
        task.startConfig(params(), recorder);

        assertTrue(recorder.await(10));
        assertEquals(ErrorCodes.ErrorCode2.ROUTER_CONNECT_TIMEOUT, recorder.error.getSubErrorCode());
        // A timeout leaves the task waiting rather than in the error state, so it can be resumed.
        assertEquals(ConfigState.STATE_WAITING, task.getState());

        // resuming while the phone is still elsewhere fails the same way
        recorder.done = new java.util.concurrent.CountDownLatch(1);
        task.resumeConfig();
        assertTrue(recorder.await(10));
        // With the stub still timing out and Robolectric's Wi-Fi info not on HomeRouter, the
        // resume reports RECONNECT_ROUTER_FAILED.
        assertEquals(ErrorCodes.ErrorCode2.RECONNECT_ROUTER_FAILED, recorder.error.getSubErrorCode());

        // the user joins the router by hand: resume carries on to the end
        WifiInfo onRouter = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(onRouter).setSSID("HomeRouter");
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The shadow WifiManager now reports the phone as connected to HomeRouter.
        Shadows.shadowOf(wifiManager).setConnectionInfo(onRouter);
        routerResult = 0;
        // The old error is cleared so the null check below applies only to this resume.
        recorder.error = null;
        recorder.done = new java.util.concurrent.CountDownLatch(1);
        task.resumeConfig();
        assertTrue(recorder.await(20));
        assertNull(String.valueOf(recorder.error), recorder.error);
        assertEquals(fake.sn, recorder.device.getDeviceSN());
        assertEquals(ConfigState.STATE_COMPLETE, task.getState());
    }

    @Test
    public void securityTypesFollowTheScanCapabilities() {
        // Capabilities map to 0 for open networks, 1 for WEP, 2 for WPA2-PSK and 3 for WPA2-EAP.
        assertEquals(0, DeviceApConfigTask.parseSecurityType(""));
        assertEquals(1, DeviceApConfigTask.parseSecurityType("[WEP]"));
        assertEquals(2, DeviceApConfigTask.parseSecurityType("[WPA2-PSK-CCMP][ESS]"));
        assertEquals(3, DeviceApConfigTask.parseSecurityType("[WPA2-EAP-CCMP]"));
    }
}
