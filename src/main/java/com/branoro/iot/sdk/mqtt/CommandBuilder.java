package com.branoro.iot.sdk.mqtt;

import com.branoro.iot.sdk.common.ByteUtils2;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Commands to the second gateway, published on /m/system as JSON:
 * {"cmd":..., "direction":"request", "messageId":..., "arg": arg encrypted by MqttCrypto}.
 * The gateway's reply on /m/lanApp carries the same messageId.
 */
public final class CommandBuilder {

    public static final String CMD_SET_WAN = "SetWan";

    private CommandBuilder() {
    }

    /** The messageId of a command or reply; "" when it has none. */
    public static String getMessageId(MqttMessage message) {
        try {
            return new JSONObject(new String(message.getPayload())).optString("messageId");
        } catch (JSONException e) {
            return "";
        }
    }

    /** Join the WLAN: ssid, password, security (scan capabilities), channel and bssid. */
    public static String buildWlanCommand(String ssid, String password, String security, int channel, String bssid) {
        JSONObject arg = new JSONObject();
        try {
            arg.put("mode", "wlan");
            arg.put("ssid", ssid);
            arg.put("password", password);
            arg.put("security", security);
            arg.put("channel", channel);
            arg.put("bssid", bssid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return build(CMD_SET_WAN, arg);
    }

    /** Use the cable. */
    public static String buildWiredCommand() {
        JSONObject arg = new JSONObject();
        try {
            arg.put("mode", "wired");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return build(CMD_SET_WAN, arg);
    }

    private static String build(String cmd, JSONObject arg) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", cmd);
            command.put("direction", "request");
            command.put("messageId", String.valueOf(ByteUtils2.nextMessageId()));
            command.put("arg", MqttCrypto.getInstance().encrypt(arg.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return command.toString();
    }
}
