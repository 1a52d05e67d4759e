/*
 * Checks how MSmartMQTTClient handles requests still waiting for a reply, using the MQTT broker
 * that GatewayMqttRule runs on loopback. A request is built from a weex-style JSON command with
 * the gateway key stored in preferences. client.messages, keyed by message id, and
 * client.callbacks hold what is still pending. The unanswered helper publishes under another
 * gateway's key and waits until the id is listed. The tests then drop the broker or let
 * REQUEST_TIMEOUT pass, and check that the callback receives the matching exception while a
 * correctly keyed request still gets a String reply.
 */
package com.branoro.msmartsdk.mqtt;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.branoro.basecore.ai.b2b.core.model.PreferencesManager;
import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.devices.GatewayMqttStandIn;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A request without its reply: a connection loss or the 30 s timeout fails it, and a reply with an
 * id nobody waits for is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MSmartMQTTClientTest {

    @Rule
    public GatewayMqttRule lan = new GatewayMqttRule();
    private MSmartMQTTClient client;

    @Before
    public void setUp() {
        // The manager's single client, which the rule reset to null in before, so it starts
        // without earlier state.
        client = MSmartMQTTClientManager.getSingleMQTTClient();
        useKeyOf(lan.gateway.deviceId);
    }

    /** Stores the key for that gateway id, as the bridge does before building a request. */
    private static void useKeyOf(String deviceId) {
        // The key comes from SERVER_KEY joined with a device id, so storing it for another id
        // yields a key this gateway does not hold.
        PreferencesManager.getInstance(SDKContext.getInstance().getContext())
                .setParam("GATEWAY2_ENCRYPT_KEY", MSmartMQTTUtils.encryptKey(GatewayMqttRule.SERVER_KEY + deviceId));
    }

    private static MSmartMQTTMessage request(String cmd) {
        // The trailing true is passed through to getMessageFromWeex; unanswered relies on the
        // request taking whatever key is stored when it is built.
        return MSmartMQTTMessageCollection.getMessageFromWeex("{\"cmd\":\"" + cmd + "\",\"arg\":{}}", true);
    }

    private static MSmartMQTTCallback into(AtomicReference<Object> result) {
        return new MSmartMQTTCallback() {
            @Override
            public void onFailure(Exception exception) {
                result.set(exception);
            }

            @Override
            public void onResponse(String topic, MqttMessage message) {
                // Replies are decrypted before storing, so a success leaves the reply text and a
                // failure leaves the exception object, whose type the tests check.
                result.set(MSmartMQTTUtils.decodeAES(message.getPayload()));
            }
        };
    }

    /** Publishes a request under another gateway's key, which this gateway cannot read and leaves unanswered. */
    private AtomicReference<Object> unanswered() {
        // The key is swapped only around building the request and restored at once, so the
        // gateway's later traffic uses its own key.
        useKeyOf("9999");
        MSmartMQTTMessage message = request("GetWifiap");
        useKeyOf(lan.gateway.deviceId);
        AtomicReference<Object> result = new AtomicReference<>();
        client.publishMessage(message, into(result));
        // Polls for up to 10 s, in 5 ms looper steps, until the client lists the message id, so
        // the tests act only once the request is pending.
        long end = System.currentTimeMillis() + 10000;
        while (!client.messages.containsKey(message.getMessageId())) { // the publish is acknowledged
            assertTrue("not published", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        return result;
    }

    @Test
    public void connectionLossFailsThePendingRequestAndTheNextPublishReconnects() throws Exception {
        AtomicReference<Object> result = unanswered();

        // Closing the broker drops the connection while the request is still pending.
        lan.gateway.close();

        assertTrue(SdkCloudRule.await(result) instanceof MSmartMQTTConnectLostException);
        // Both maps are emptied on connection loss, so no old entry is left to match a later
        // reply.
        assertTrue(client.messages.isEmpty() && client.callbacks.isEmpty());

        // A new gateway with the same identity serves on the same address; the next publish has to
        // reach it to get an answer.
        GatewayMqttStandIn restarted = new GatewayMqttStandIn(lan.gateway.mac, lan.gateway.sn, lan.gateway.deviceId, GatewayMqttRule.SERVER_KEY);
        restarted.serveMqtt("127.0.0.1");
        try {
            AtomicReference<Object> answered = new AtomicReference<>();
            client.publishMessage(request("GetWifiap"), into(answered));
            assertTrue(SdkCloudRule.await(answered) instanceof String);
        } finally {
            restarted.close();
        }
    }

    @Test
    public void replyWithAnUnknownIdIsDroppedAndTheRequestTimesOut() throws Exception {
        AtomicReference<Object> result = unanswered();
        // A second client on the same broker sends a response whose messageId of 1 matches no
        // pending request.
        MqttClient other = new MqttClient("tcp://127.0.0.1:1883", "other", new MemoryPersistence());
        other.connect();
        other.publish("/m/lanApp", "{\"messageId\":\"1\",\"direction\":\"response\",\"arg\":{}}"
                .getBytes(StandardCharsets.UTF_8), 1, false);
        other.disconnect();

        // a request the gateway reads is answered after the stray reply
        AtomicReference<Object> answered = new AtomicReference<>();
        client.publishMessage(request("GetWifiap"), into(answered));
        // The answered request shows the client kept working after the stray reply; the reply's
        // ssid holds the gateway's sn.
        assertTrue(((String) SdkCloudRule.await(answered)).contains("\"ssid\":\"GW-" + lan.gateway.sn + "\""));
        // Still null, so the stray reply was not handed to the pending request.
        assertNull(result.get());

        // Advancing the looper clock by REQUEST_TIMEOUT fires the timeout of the request that
        // never got an answer.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MSmartMQTTMessage.REQUEST_TIMEOUT));
        assertTrue(result.get() instanceof MSmartMQTTTimeoutException);
    }
}
