/*
 * Reports the result of a connect attempt; the token may be null.
 */
package com.branoro.msmartsdk.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttToken;

public interface MSmartMQTTConnectCallback {
    void onConnectSuccess(IMqttToken token);

    void onConnectFailed(IMqttToken token, Throwable e);
}
