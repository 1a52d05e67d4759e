/*
 * Checks CommandBuilder's WLAN command and its reply handling against MqttCrypto, a shared
 * singleton whose key each test sets with updateKey first. The first test builds the command,
 * reads its plain cmd and messageId, and decrypts its arg. It then builds a reply that reuses that
 * messageId and checks the id reads back and the arg decrypts. The second test shows that a reply
 * encrypted under another key decodes to resultCode 1000 rather than throwing.
 */
package com.branoro.iot.sdk.mqtt;

import static org.junit.Assert.assertEquals;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gateway's SetWan command and reply, encrypted with the key of its SN. */
@RunWith(RobolectricTestRunner.class)
public class CommandBuilderTest {

    @Test
    public void theWlanCommandCarriesTheEncryptedNetworkAndTheReplyDecrypts() throws Exception {
        MqttCrypto crypto = MqttCrypto.getInstance();
        // The key lives in the singleton, so it is set here rather than relied on from another
        // test.
        crypto.updateKey("0");
        String command = CommandBuilder.buildWlanCommand("Home", "pw", "[WPA2-PSK-CCMP]", 6, "aa:bb:cc:dd:ee:ff");

        JSONObject json = new JSONObject(command);
        assertEquals("SetWan", json.getString("cmd"));
        // cmd is read from the command as plain JSON, while arg only becomes readable through
        // decryptMessage.
        JSONObject arg = new JSONObject(crypto.decryptMessage(command.getBytes(), true)).getJSONObject("arg");
        assertEquals("Home", arg.getString("ssid"));
        assertEquals(6, arg.getInt("channel"));

        // the gateway answers with the same messageId and an encrypted arg
        JSONObject reply = new JSONObject();
        reply.put("messageId", json.getString("messageId"));
        reply.put("arg", crypto.encrypt("{\"resultCode\":0}"));
        MqttMessage message = new MqttMessage(reply.toString().getBytes());
        // getMessageId reads the id straight from the raw MQTT payload, and it must equal the one
        // the command carried.
        assertEquals(json.getString("messageId"), CommandBuilder.getMessageId(message));
        assertEquals(0, new JSONObject(crypto.decrypt(message.getPayload())).getJSONObject("arg").getInt("resultCode"));
    }

    @Test
    public void aReplyUnderAnotherKeyReadsAsWrongPassword() throws Exception {
        MqttCrypto crypto = MqttCrypto.getInstance();
        // The arg is encrypted under one key, and then the key is switched back, so the decrypt
        // below uses a key that does not match it.
        crypto.updateKey("other-sn");
        String foreign = crypto.encrypt("{\"resultCode\":0}");
        crypto.updateKey("0");

        String reply = "{\"messageId\":\"1\",\"arg\":\"" + foreign + "\"}";
        assertEquals(1000, new JSONObject(crypto.decrypt(reply.getBytes())).getJSONObject("arg").getInt("resultCode"));
    }
}
