package com.branoro.msmartsdk.business.internal.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.StepRecorder;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Configuring an appliance onto the router in AP mode, as an app starts it through the device
 * manager: the phone joins the appliance's access point, the appliance stand-in (found on loopback)
 * is given an id and the router, switches to it and reports online to the cloud stand-in, where the
 * phone finds it again; the home backend stand-in binds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceApConfigHelperTest {

    static final String SN = "000000P0000000Q1AC0C9D15A1B2C001";
    static final String AP = "midea_ac_A1B2";

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private final ApplianceStandIn aircon = new ApplianceStandIn("0", SN, (byte) 0xAC, new byte[]{0x01, 0x18});
    private HomeBackendServer home;
    private PhoneWifi phone;
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final StepRecorder callback = new StepRecorder(result);

    @Before
    public void setUp() throws Exception {
        aircon.apMode = true;
        aircon.subType = 0x0102;
        aircon.cloud = sdk.cloud;
        // this machine's Wi-Fi: 127.0.0.1/32, so the discovery broadcast stays on loopback; no router yet
        SdkCloudRule.onLan(aircon, null, null);
        home = new HomeBackendServer();
        RetrofitManager.BASE_URL = home.baseUrl();
        RetrofitManager.sInstance = null;
        sdk.login();
        SDKContext.getInstance().setAuthToken(home.accessToken);
        phone = new PhoneWifi("HomeWifi", "HomeWifi", AP);
    }

    @After
    public void tearDown() {
        DeviceApConfigHelper.getInstance().stopConfigDevice();
        DeviceBroadcastManager.getInstance().stopScanDevice();
        aircon.close();
        home.stop();
        RetrofitManager.sInstance = null;
    }

    private MSmartDeviceManager devices() {
        return sdk.manager(MSmartSDK.DEVICE_MANAGER);
    }

    private void start(String routerCaps) {
        devices().startConfigureDevice("HomeWifi", "router-pw", routerCaps, 6101, AP, callback);
    }

    @Test
    public void theApplianceIsConfiguredOntoTheRouterAndBound() throws Exception {
        start("[WPA2-PSK-CCMP][ESS]");

        Object done = phone.await(result, 60);

        assertTrue(String.valueOf(done), done instanceof Bundle);
        assertEquals(Arrays.asList("1/12 ENABLE_WIFI", "2/12 CONNECT_ROUTER", "3/12 CONNECT_DEVICE_AP",
                "4/12 FIND_DEVICE_IN_AP", "5/12 CONNECT_DEVICE", "6/12 WRITE_DEVICE_ID", "7/12 GET_DEVICE_BASIC_INFO",
                "8/12 WRITE_WIFI_CONFIGURATION", "9/12 SWITCH_STA", "10/12 RECONNECT_ROUTER",
                "11/12 FIND_DEVICE_IN_ROUTER", "12/12 ACTIVE_DEVICE"), callback.steps);
        assertEquals(Arrays.asList(AP, "HomeWifi"), phone.joined);
        // the appliance kept the id and router it was given, and left its access point
        assertNotEquals("0", aircon.id);
        assertEquals("HomeWifi", aircon.routerSsid);
        assertEquals("router-pw", aircon.routerPassword);
        assertEquals(2, aircon.routerSecurity);
        assertTrue(aircon.commands.toString(), aircon.commands.containsAll(Arrays.asList(
                ApplianceStandIn.WRITE_ID_TYPE, (short) 0x0020, ApplianceStandIn.WRITE_WIFI_TYPE, ApplianceStandIn.SWITCH_STA_TYPE)));
        // bound under that id, with the type and model the appliance reported
        Bundle device = (Bundle) done;
        assertEquals(aircon.id, device.getString("deviceID"));
        assertEquals(SN, device.getString("SN"));
        JSONObject bound = home.boundDevices.get(aircon.id);
        assertEquals(SN, bound.getString("sn"));
        assertEquals("0xac", bound.getString("model").toLowerCase());
        assertEquals("258", bound.getString("modelNum"));
    }

    @Test
    public void aNewerApplianceGetsTheRandomCodeAndIsFoundInTheCloudByIt() throws Exception {
        aircon.udpVersion = 2;
        aircon.isolatedOnRouter = true;
        // the scan does not list the router: its BSSID, and the code, come from the router joined
        phone.scanShows(AP);
        start("[WPA2-PSK-CCMP][ESS]");

        Object done = phone.await(result, 60);

        assertTrue(String.valueOf(done), done instanceof Bundle);
        assertEquals("router and code in one request", Collections.singletonList(ApplianceStandIn.WIFI_CONFIG_TYPE), aircon.commands);
        assertEquals(PhoneWifi.bssid("HomeWifi"), aircon.routerBssid);
        assertEquals("router-pw", aircon.routerPassword);
        assertEquals(Arrays.asList("9/11 RECONNECT_ROUTER", "10/11 FIND_DEVICE_IN_WAN_LAN", "11/11 ACTIVE_DEVICE"), callback.steps.subList(8, 11));
        // bound with the type and model the cloud knew it by
        Bundle device = (Bundle) done;
        JSONObject bound = home.boundDevices.get(device.getString("deviceID"));
        assertEquals(SN, bound.getString("sn"));
        assertEquals("02", bound.getString("modelNum"));
    }

    @Test
    public void anAccessPointOutOfReachPausesTheRunForTheUserAndResumeCarriesOn() throws Exception {
        phone.inRange.remove(AP);
        start("[WPA2-PSK-CCMP][ESS]");

        MSmartErrorMessage error = (MSmartErrorMessage) phone.await(result, 30);
        assertEquals(4875, error.getErrorCode());
        assertTrue(error.isUserOperate());
        assertEquals(AP, error.getExtras().getString("ssid"));
        assertEquals("nothing was sent to the appliance", 0, aircon.commands.size());

        // the user brings the appliance's access point up and resumes: the run goes on from step 3
        phone.inRange.add(AP);
        result.set(null);
        devices().resumeConfigureDevice();
        assertTrue(String.valueOf(result), phone.await(result, 60) instanceof Bundle);
        assertEquals(Arrays.asList(AP, "HomeWifi"), phone.joined);
        assertEquals(SN, home.boundDevices.get(aircon.id).getString("sn"));
    }

    @Test
    public void aRouterOfUnsupportedSecurityEndsTheRunBeforeTheApplianceIsGivenIt() {
        start("[WPA2-EAP-CCMP][ESS]");

        MSmartErrorMessage error = (MSmartErrorMessage) phone.await(result, 30);
        assertEquals(DeviceApConfigHelper.ERROR_CODE_NOT_SUPPORT_ROUTER, error.getErrorCode());
        assertFalse(error.isUserOperate());
        assertNull(aircon.routerSsid);
        assertFalse(aircon.commands.contains(ApplianceStandIn.WRITE_WIFI_TYPE));
        // the run is over, not paused: there is nothing to resume
        assertFalse(DeviceApConfigHelper.getInstance().resumeConfigureDevice());
    }
}
