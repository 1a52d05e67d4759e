package com.branoro.iot.sdk.mqtt;

import com.branoro.iot.sdk.mqtt.callback.MqttMessageCallback;

/**
 * The one MQTT client of the SDK (an MqttManager made on first use, which connects to the gateway
 * the phone is on when it first publishes).
 */
public class MqttClientManager {

    private static final MqttClientManager INSTANCE = new MqttClientManager();

    private MqttManager manager;

    public static MqttClientManager getInstance() {
        return INSTANCE;
    }

    public synchronized MqttManager getManager() {
        if (manager == null) {
            manager = new MqttManager();
        }
        return manager;
    }

    public void publish(String command, MqttMessageCallback callback) {
        getManager().publish(command, callback);
    }
}
