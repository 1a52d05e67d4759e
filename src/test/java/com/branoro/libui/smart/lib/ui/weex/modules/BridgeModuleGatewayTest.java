/*
 * Calls BridgeModule's gateway methods from a WXSDKInstance as a page would, with GatewayMqttRule
 * providing a gateway for each test. Each call is given callbacks built by into that target one
 * AtomicReference, and the test waits on that reference with SdkCloudRule.await. The replies are
 * parsed as JSON and checked against the rule gateway's deviceId and sn.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import static com.branoro.libui.smart.lib.ui.weex.modules.JsAnswers.into;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.mqtt.GatewayMqttRule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** A page's gwAction goes over MQTT to the gateway found on the LAN and gets its decoded answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeModuleGatewayTest {

    @Rule
    public GatewayMqttRule lan = new GatewayMqttRule();
    private WXSDKInstance page;

    @Before
    public void setUp() {
        // Registering under the name bridgeModule is what lets callModuleMethod find BridgeModule
        // by that name.
        WXSDKEngine.registerModule("bridgeModule", BridgeModule.class);
        page = new WXSDKInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void gatewayInfoComesBackDecoded() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // Success and failure both write into answer, so the await returns on either outcome. The
        // gateway is addressed by the rule's deviceId.
        page.callModuleMethod("bridgeModule", "gwAction",
                "{\"cmd\":\"GetGatewayInfo\",\"deviceId\":\"" + lan.gateway.deviceId + "\"}",
                into(answer, ""), into(answer, "failed:"));

        JSONObject reply = new JSONObject((String) SdkCloudRule.await(answer));
        assertEquals(0, reply.getInt("errorCode"));
        JSONObject arg = reply.getJSONObject("data").getJSONObject("arg");
        assertEquals(lan.gateway.sn, arg.getString("sn"));
        // The gateway reports the loopback address.
        assertEquals("127.0.0.1", arg.getString("ip"));
    }

    @Test
    public void wifiCheckTellsWhetherTheGatewayAnswers() throws Exception {
        AtomicReference<Object> up = new AtomicReference<>();
        page.callModuleMethod("bridgeModule", "checkConnectGwWifi", "{\"modelId\":\"MSGWG03\"}", into(up, ""));
        assertEquals(1, new JSONObject((String) SdkCloudRule.await(up)).getInt("status"));

        // After closing the gateway the same check reports status 0. Separate references keep the
        // second await from seeing the first answer.
        lan.gateway.close();
        AtomicReference<Object> down = new AtomicReference<>();
        page.callModuleMethod("bridgeModule", "checkConnectGwWifi", "{\"modelId\":\"MSGWG03\"}", into(down, ""));
        assertEquals(0, new JSONObject((String) SdkCloudRule.await(down)).getInt("status"));
    }
}
