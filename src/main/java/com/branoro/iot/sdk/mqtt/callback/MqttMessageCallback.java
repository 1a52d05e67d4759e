package com.branoro.iot.sdk.mqtt.callback;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The reply to one published command (onMessage), or why there is none (onError: publish failed,
 * timed out or the connection was lost), which goes to onFailure.
 */
public abstract class MqttMessageCallback {

    public abstract void onMessage(String topic, MqttMessage message);

    public void onFailure(MqttException exception) {
    }

    public void onError(MqttException exception) {
        onFailure(exception);
    }
}
