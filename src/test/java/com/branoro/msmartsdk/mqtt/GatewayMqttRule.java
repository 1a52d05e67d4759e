package com.branoro.msmartsdk.mqtt;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.devices.GatewayMqttStandIn;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The SDK as SdkCloudRule sets it up, plus a gateway on loopback that runs the MQTT broker, found as
 * the LAN search leaves it in MSmartServerManager (MAC, IP 127.0.0.1, device id). The Paho service
 * binds as the framework would bind it. Starts from a fresh single MQTT client and releases it.
 */
public class GatewayMqttRule extends SdkCloudRule {

    /** The key the code names; the gateway shares it. */
    public static final String SERVER_KEY = "GATEWAY_SERVER_KEY_PLACEHOLDER";
    public final GatewayMqttStandIn gateway = new GatewayMqttStandIn("A4C138000002", "GW0000000002", "1002", SERVER_KEY);

    @Override
    protected void before() throws Throwable {
        super.before();
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.setupService(MqttService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent(app, MqttService.class)));
        MSmartMQTTClientManager.singleClient = null;
        MSmartServerManager.getInstance().setGatewayMac(gateway.mac);
        MSmartServerManager.getInstance().setGatewayIP("127.0.0.1");
        MSmartServerManager.getInstance().setDeviceId(gateway.deviceId);
        gateway.serveMqtt("127.0.0.1");
    }

    @Override
    protected void after() {
        MSmartMQTTClient client = MSmartMQTTClientManager.singleClient;
        if (client != null && client.client != null) {
            // its broadcast receiver would otherwise outlive this test's application
            client.client.unregisterResources();
        }
        gateway.close();
        MSmartServerManager.getInstance().clearGatewayInfo();
        super.after();
    }
}
