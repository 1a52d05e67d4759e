package com.branoro.msmartsdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.libui.smart.lib.ui.weex.modules.BridgeModule;
import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.devices.GatewayStandIn;
import com.mediatek.elian.ElianNative;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Configuring a gateway by Elian from the page (bridgeModule.connectDevice, deviceType 16): the
 * gateway stand-in hears the transmission, joins the router, and the SDK finds it (home backend
 * stand-in by random code, or the LAN scan on an open network) and binds it to the house; moving a
 * gateway to another router (gatewaySwitchWifi 1) waits for the backend to see it online.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElianConfigTest {

    private static final String ROUTER = "home-wifi";
    private static final String BSSID = "a4:c1:38:12:34:56";
    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private HomeBackendServer home;
    private final GatewayStandIn gateway = new GatewayStandIn("a4:c1:38:00:00:01", "000000P0000000Q1160C9D153F9A5678");
    private final List<Map<String, Object>> results = new CopyOnWriteArrayList<>();
    private WXSDKInstance page;

    @Before
    public void setUp() throws Exception {
        home = new HomeBackendServer();
        SDKContext.getInstance().setAuthToken(home.accessToken);
        RetrofitManager.BASE_URL = home.baseUrl();
        RetrofitManager.sInstance = null;
        GatewayVM.getInstance().initialize(RuntimeEnvironment.getApplication()); // as the host app does at start
        // the phone is on the router's Wi-Fi as 127.0.0.1/32, so the LAN scan stays on loopback
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ROUTER); // reported in quotes, as Android does
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult router = new ScanResult();
        router.SSID = ROUTER;
        router.BSSID = BSSID;
        router.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Arrays.asList(router));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
        WXSDKEngine.registerModule("bridgeModule", BridgeModule.class);
        page = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        page.setJSEventListener((ref, event, params) -> {
            if ("receiveConnectResult".equals(event)) {
                results.add(params);
            }
        });
    }

    @After
    public void tearDown() {
        ElianNative.listener = null;
        DeviceBroadcastManager.getInstance().stopScanDevice();
        gateway.close();
        home.stop();
        RetrofitManager.sInstance = null;
    }

    private void connect(String password) {
        connect(password, "\"gatewaySwitchWifi\":\"0\"");
    }

    private void connect(String password, String more) {
        page.callModuleMethod("bridgeModule", "connectDevice", "{\"deviceType\":\"16\",\"configureType\":4,\"houseId\":\"house-7\","
                + "\"wifiName\":\"" + ROUTER + "\",\"wifiPassword\":\"" + password + "\",\"houseName\":\"Home\"," + more + "}");
    }

    /** The page's last result once it is final (step 3 or an error message), the main looper's clock running 10x the wall clock. */
    private JSONObject finalResult() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            if (!results.isEmpty()) {
                Map<String, Object> last = results.get(results.size() - 1);
                JSONObject data = new JSONObject((String) last.get("data"));
                if (last.containsKey("errorMsg") || data.optInt("step") == 3) {
                    return data.put("errorCode", last.get("errorCode")).put("errorMsg", last.get("errorMsg"));
                }
            }
        }
        throw new AssertionError("no final result: " + results);
    }

    @Test
    public void theGatewayHearingElianIsFoundByItsRandomCodeAndBound() throws Exception {
        gateway.pairByElian(ROUTER, BSSID, home, DeviceBroadcastManager.SEND_PORT);
        connect("secret-1");

        JSONObject result = finalResult();
        assertEquals(0, result.getInt("errorCode"));
        assertEquals(gateway.devCode, result.getString("applianceId"));
        assertEquals("house-7", result.getString("houseId"));
        JSONObject bound = home.boundDevices.get(gateway.devCode);
        assertEquals(gateway.sn, bound.getString("sn"));
        assertEquals("house-7", bound.getString("houseId"));
        assertEquals(gateway.verificationCode, bound.getString("verificationCode"));
    }

    @Test
    public void onAnOpenNetworkTheGatewayIsFoundOnTheLan() throws Exception {
        gateway.pairByElian(ROUTER, BSSID, home, DeviceBroadcastManager.SEND_PORT);
        connect("");

        JSONObject result = finalResult();
        assertEquals(gateway.devCode, result.getString("applianceId"));
        assertEquals("Gateway 3F9A", result.getString("applianceName"));
        assertEquals(gateway.sn, home.boundDevices.get(gateway.devCode).getString("sn"));
        assertTrue(home.requests.stream().noneMatch(r -> r.contains("randcode")));
    }

    @Test
    public void aGatewayFoundForNoHouseIsNotBound() throws Exception {
        gateway.pairByElian(ROUTER, BSSID, home, DeviceBroadcastManager.SEND_PORT);
        connect("secret-1", "\"gatewaySwitchWifi\":\"0\",\"houseId\":\"\"");

        assertEquals("HouseId is Empty", finalResult().getString("errorMsg"));
        assertTrue(home.boundDevices.isEmpty());
    }

    @Test
    public void aGatewayThatNeverAppearsEndsInTimeOut() throws Exception {
        connect("secret-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

        JSONObject result = finalResult();
        assertEquals(-1, result.getInt("errorCode"));
        assertEquals("TIME_OUT", result.getString("errorMsg"));
        assertTrue(home.boundDevices.isEmpty());
    }

    @Test
    public void aGatewayIsMovedToAnotherRouterByElian() throws Exception {
        gateway.pairByElian(ROUTER, BSSID, home, DeviceBroadcastManager.SEND_PORT);
        connect("secret-2", "\"gatewaySwitchWifi\":\"1\",\"gatewayId\":\"" + gateway.devCode + "\"");

        JSONObject result = finalResult();
        assertEquals(0, result.getInt("errorCode"));
        assertEquals(gateway.devCode, result.getString("applianceId"));
        assertTrue(home.requests.stream().anyMatch(r -> r.startsWith("/sl/home/device/gateway/get/status") && r.contains(gateway.devCode)));
    }
}
