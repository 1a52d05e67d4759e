/*
 * Receives the outcome of one published request: its reply or a failure.
 */
package com.branoro.msmartsdk.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MSmartMQTTCallback {
    void onFailure(Exception exception);

    void onResponse(String topic, MqttMessage message);
}
