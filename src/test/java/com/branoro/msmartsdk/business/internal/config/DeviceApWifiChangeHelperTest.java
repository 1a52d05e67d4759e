package com.branoro.msmartsdk.business.internal.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.libui.smart.lib.ui.weex.modules.BridgeModule;
import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Moving a bound gateway to another router in AP mode, as the device page asks the bridge module
 * (connectDevice, gatewaySwitchWifi "1"): the phone joins the gateway's access point, the gateway
 * stand-in is given the new router and random code and goes there, and the home backend stand-in
 * reports the gateway's status. The page runs on the application context, the one whose Wi-Fi the
 * phone stand-in plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceApWifiChangeHelperTest {

    static final String SN = "000000P0000000Q11600000D4E5F0001";
    static final String AP = "midea_16_" + SN.substring(24, 28);

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private final ApplianceStandIn gateway = new ApplianceStandIn("1099511627900", SN, (byte) 0x16, new byte[1]);
    private HomeBackendServer home;
    private PhoneWifi phone;
    private final AtomicReference<JSONObject> end = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // the gateway is back on its access point, waiting for the new router
        gateway.apMode = true;
        gateway.udpVersion = 2;
        SdkCloudRule.onLan(gateway, "OldWifi", "old-pw");
        home = new HomeBackendServer();
        home.boundDevices.put(gateway.id, new JSONObject().put("devCode", gateway.id).put("sn", SN).put("houseId", "h1"));
        RetrofitManager.BASE_URL = home.baseUrl();
        RetrofitManager.sInstance = null;
        // the user is signed in to the smart-home account
        sdk.login();
        SDKContext.getInstance().setAuthToken(home.accessToken);
        phone = new PhoneWifi("NewWifi", "NewWifi", AP);
    }

    @After
    public void tearDown() {
        DeviceApWifiChangeHelper.getInstance().stopChangeWifi();
        DeviceBroadcastManager.getInstance().stopScanDevice();
        gateway.close();
        home.stop();
        RetrofitManager.sInstance = null;
    }

    @Test
    public void theGatewayMovesToTheNewRouter() throws Exception {
        WXSDKEngine.registerModule("bridgeModule", BridgeModule.class);
        WXSDKInstance page = new WXSDKInstance(RuntimeEnvironment.getApplication());
        page.setJSEventListener((ref, name, params) -> {
            try {
                JSONObject data = new JSONObject((String) params.get("data"));
                if ((Integer) params.get("errorCode") != 0 || data.optInt("step") == 3) {
                    end.compareAndSet(null, new JSONObject(params));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        page.callModuleMethod("bridgeModule", "connectDevice", new JSONObject().put("deviceType", "16")
                .put("gatewaySwitchWifi", "1").put("configureType", 1).put("gatewayId", gateway.id).put("houseId", "h1")
                .put("wifiName", "NewWifi").put("wifiPassword", "new-pw").put("deivceSSID", AP).toString());

        JSONObject done = phone.await(end, 60);
        assertEquals(done.toString(), 0, done.getInt("errorCode"));
        assertEquals(gateway.id, new JSONObject(done.getString("data")).getString("applianceId"));
        assertEquals(Arrays.asList(AP, "NewWifi"), phone.joined);
        assertEquals(Collections.singletonList(ApplianceStandIn.WIFI_CONFIG_TYPE), gateway.commands);
        assertEquals("NewWifi", gateway.routerSsid);
        assertEquals("new-pw", gateway.routerPassword);
        assertEquals(PhoneWifi.bssid("NewWifi"), gateway.routerBssid);
        assertTrue(home.requests.toString(), home.requests.toString().contains("/sl/home/device/gateway/get/status"));
    }
}
