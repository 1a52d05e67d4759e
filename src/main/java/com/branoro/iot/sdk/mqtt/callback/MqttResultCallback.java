/*
 * Receives the outcome of asynchronous MQTT actions as Paho tokens, plus notice of a lost
 * connection and of each completed delivery.
 */
package com.branoro.iot.sdk.mqtt.callback;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/** Events of the MQTT connection. */
public interface MqttResultCallback {

    void onSuccess(IMqttToken asyncActionToken);

    void onFailure(IMqttToken asyncActionToken, Throwable exception);

    void onConnectionLost(Throwable cause);

    void onDeliveryComplete(IMqttDeliveryToken token);
}
