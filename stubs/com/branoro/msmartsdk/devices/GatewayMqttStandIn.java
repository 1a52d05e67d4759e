/*
 * Stand-in for the MQTT side of a smart-home gateway (the second gateway the app drives over MQTT),
 * which is not here: a plain gateway that, like the device, runs an MQTT broker on port 1883
 * (Moquette, bound to the address it is given), and a device client on it that takes the app's
 * requests from /m/system and answers each on /m/lanApp with the request's messageId. A request's
 * arg is AES text under the key both sides derive from the server key and the gateway's device id
 * (MD5 hex, first 16 characters, upper case; AES-128/ECB/PKCS5, hex), or under the default key of
 * device id "0" (the app's set-up and control paths use it), or a plain JSON object, and is answered
 * the same way. It answers from its own state (info, Wi-Fi AP, DHCP, WAN, login password,
 * binding, the last control of each sub-device); an arg it cannot decrypt gets no answer. It also
 * answers the LAN search as GatewayStandIn does. It is not a real device.
 */
package com.branoro.msmartsdk.devices;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

public class GatewayMqttStandIn extends GatewayStandIn {

    public static final int MQTT_PORT = 1883;
    public static final String REQUEST_TOPIC = "/m/system";
    public static final String REPLY_TOPIC = "/m/lanApp";

    public final String deviceId;
    public final String version = "000000000500";
    private final String[] keys;
    private String host;
    private Server broker;
    private MqttClient device;

    // the gateway's state
    private JSONObject wifiAp;
    private JSONObject dhcpd;
    private JSONObject wan;
    private String loginPassword;
    private String houseId;
    private final JSONObject controls = new JSONObject();

    /** serverKey: the key the app and gateway share; deviceId: the gateway's id, part of the key. */
    public GatewayMqttStandIn(String mac, String sn, String deviceId, String serverKey) {
        super(mac, sn);
        this.deviceId = deviceId;
        this.keys = new String[]{keyOf(serverKey + deviceId), keyOf(serverKey + "0")};
        factoryDefaults();
    }

    private synchronized void factoryDefaults() {
        try {
            wifiAp = new JSONObject().put("ssid", "GW-" + sn).put("passwd", "12345678").put("hidden", 0)
                    .put("channel", 6).put("bw", 20).put("country", 86).put("mode", "bgn");
            dhcpd = new JSONObject().put("enable", 1).put("start", "192.168.10.100").put("end", "192.168.10.200")
                    .put("ip", "192.168.10.1").put("mask", "255.255.255.0").put("dns1", "192.168.10.1").put("dns2", "");
            wan = new JSONObject();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        loginPassword = "admin";
        houseId = null;
    }

    /** Starts the gateway's broker on host:1883 and its device client on it. */
    public void serveMqtt(String host) throws IOException, MqttException {
        this.host = host;
        Properties props = new Properties();
        props.setProperty("host", host);
        props.setProperty("port", String.valueOf(MQTT_PORT));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("telemetry_enabled", "false");
        props.setProperty("netty.epoll", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(props), Collections.emptyList());
        device = new MqttClient("tcp://" + host + ":" + MQTT_PORT, "gateway-" + sn, new MemoryPersistence());
        device.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                byte[] reply = answerMqtt(new String(message.getPayload(), StandardCharsets.UTF_8));
                if (reply != null) {
                    new Thread(() -> {
                        try {
                            device.publish(REPLY_TOPIC, reply, 0, false);
                        } catch (MqttException ignored) {
                            // the broker went away
                        }
                    }, "gateway-reply").start();
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        device.connect();
        device.subscribe(REQUEST_TOPIC, 0);
    }

    /** The reply envelope to one request envelope, or null when it is not one it can read. */
    byte[] answerMqtt(String text) {
        try {
            JSONObject request = new JSONObject(text);
            if (!"request".equals(request.optString("direction"))) {
                return null;
            }
            Object arg = request.opt("arg");
            String key = null;
            JSONObject args = null;
            if (arg == null) {
                args = new JSONObject();
            } else if (arg instanceof String) {
                for (int i = 0; args == null && i < keys.length; i++) {
                    key = keys[i];
                    args = json(aes(Cipher.DECRYPT_MODE, key, (String) arg));
                }
                if (args == null) {
                    return null; // not our key
                }
            } else {
                args = (JSONObject) arg;
            }
            JSONObject result = handle(request.optString("cmd"), args);
            JSONObject reply = new JSONObject();
            reply.put("sendId", request.optString("reveId"));
            reply.put("reveId", request.optString("sendId"));
            reply.put("messageId", request.optString("messageId"));
            reply.put("cmd", request.optString("cmd"));
            reply.put("direction", "response");
            reply.put("arg", key != null ? aes(Cipher.ENCRYPT_MODE, key, result.toString()) : result);
            return reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | ClassCastException e) {
            return null;
        }
    }

    private synchronized JSONObject handle(String cmd, JSONObject args) throws JSONException {
        args.remove("msgId");
        JSONObject result = new JSONObject().put("resultCode", 0);
        switch (cmd) {
            case "GetGatewayInfo":
                result.put("deviceId", deviceId).put("sn", sn).put("mac", mac).put("ip", host)
                        .put("version", version).put("houseId", houseId);
                break;
            case "GetWifiap":
                merge(result, wifiAp);
                break;
            case "SetWifiap":
                merge(wifiAp, args);
                break;
            case "GetDhcpd":
                merge(result, dhcpd);
                break;
            case "SetDhcpd":
                merge(dhcpd, args);
                break;
            case "SetWan":
                wan = args;
                break;
            case "SetLoginPassword":
                if (loginPassword.equals(args.optString("usrid_password"))) {
                    loginPassword = args.optString("new_password");
                } else {
                    result.put("resultCode", 1);
                }
                break;
            case "Binding":
                houseId = args.optString("houseId", null);
                break;
            case "GetBindingStatus":
                result.put("status", houseId == null ? 0 : 1).put("houseId", houseId);
                break;
            case "SystemDefault":
                factoryDefaults();
                break;
            default:
                if (cmd.contains("gateway/control") || cmd.contains("scene/exe")) {
                    String target = args.optString("devCode", args.optString("sceneId", cmd));
                    controls.put(target, args);
                    result.put("devCode", target).put("state", args);
                } else {
                    result.put("resultCode", 1);
                }
        }
        return result;
    }

    private static JSONObject json(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String k = keys.next();
            into.put(k, from.get(k));
        }
    }

    private static String aes(int mode, String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                StringBuilder hex = new StringBuilder();
                for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            }
            byte[] in = new byte[text.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String keyOf(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 16).toUpperCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the device client and the broker (clients connected to it lose their connection). */
    @Override
    public void close() {
        super.close();
        try {
            if (device != null && device.isConnected()) {
                device.disconnect();
            }
        } catch (MqttException ignored) {
            // already gone
        }
        if (broker != null) {
            broker.stopServer();
        }
    }
}
