package com.branoro.msmartsdk.business.internal.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.b2blibs.common.network.NetworkUtil;
import com.branoro.msmartsdk.devices.ApplianceStandIn;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Moving a bound gateway to another router in AP mode, started as the bridge module's
 * changeGateWifiByAP starts it: the phone joins the gateway's access point, the gateway stand-in is
 * given the new router and random code and goes there, and the home backend stand-in reports the
 * gateway's status.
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
    private final AtomicReference<Object> end = new AtomicReference<>();
    private final List<Integer> steps = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xFFFFFFFF;
        Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // the gateway is back on its access point, waiting for the new router
        gateway.apMode = true;
        gateway.udpVersion = 2;
        gateway.serveLan("OldWifi", "old-pw");
        gateway.listenForScan(DeviceBroadcastManager.SEND_PORT);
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
        // as the device page's bridge module starts it (changeGateWifiByAP)
        DeviceApConfigParams params = new DeviceApConfigParams();
        params.setHouseID("h1");
        params.setRouterSSID("NewWifi");
        params.setRouterSecurityParams("[WPA2-PSK-CCMP][ESS]");
        params.setRouterBSSID(NetworkUtil.scanBSSID(RuntimeEnvironment.getApplication(), "NewWifi"));
        params.setRouterPassword("new-pw");
        params.setDeviceSSID(AP);
        params.setRandomCodeArray(DeviceRandomCodeManager.getInstance().getRandomCodeByte(params.getRouterBSSID(), "new-pw"));
        params.setDeviceSecurityParams("[WPA2-PSK-CCMP][ESS]");
        params.setGateway(gateway.id);
        DeviceApWifiChangeHelper.getInstance().startChangeWifi(RuntimeEnvironment.getApplication(), params, new MSmartStepDataCallback<Bundle>() {
            @Override
            public void onStepChanged(int totalStep, int currentStep, Bundle extraData) {
                steps.add(currentStep);
            }

            @Override
            public void onComplete(Bundle data) {
                end.set("complete");
            }

            @Override
            public void onError(MSmartErrorMessage errorMessage) {
                end.set(errorMessage);
            }
        });

        assertEquals("complete", String.valueOf(phone.await(end, 60)));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), steps);
        assertEquals(Arrays.asList(AP, "NewWifi"), phone.joined);
        assertEquals(Collections.singletonList(ApplianceStandIn.WIFI_CONFIG_TYPE), gateway.commands);
        assertEquals("NewWifi", gateway.routerSsid);
        assertEquals("new-pw", gateway.routerPassword);
        assertEquals(PhoneWifi.bssid("NewWifi"), gateway.routerBssid);
        assertTrue(home.requests.toString(), home.requests.toString().contains("/sl/home/device/gateway/get/status"));
    }
}
