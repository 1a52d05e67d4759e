/*
 * Connects a confirmed connection to the actual publish. Once connected, it sends the message's
 * payload string as bytes to the message's topic and attaches a PublishListener that registers the
 * request for its reply. Connection failures and a synchronous publish exception both reach the
 * request's callback through onFailure.
 */
package com.branoro.msmartsdk.mqtt;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.LogUtils;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PublishConnectCallback implements MSmartMQTTConnectCallback {

    private static final String TAG = "gwAction";

    public final MSmartMQTTClient client;
    public final MSmartMQTTCallback callback;
    public final MSmartMQTTMessage message;
    public PublishConnectCallback(MSmartMQTTClient client, MSmartMQTTMessage message, MSmartMQTTCallback callback){
        this.client = client;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void onConnectSuccess(IMqttToken token) {
        final MqttMessage mqttMessage = new MqttMessage();
        // getBytes uses the platform default charset, which is UTF-8 on Android. QoS stays at
        // MqttMessage's default of 1.
        mqttMessage.setPayload(message.payloadContent().getBytes());
        try {
            LogUtils.d(TAG, "start publishMessage: topic=" + message.topic() + " and mqttMessage=" + mqttMessage.toString());
            MSmartMQTTClient.getClient(client).publish(message.topic(),
                    mqttMessage,
                    SDKContext.getInstance().getContext(),
                    new PublishListener(this)
            );
        } catch (MqttException e) {
            LogUtils.e(TAG, "publishMessage onFailed:" + e.getMessage());
            callback.onFailure(e);
        }
    }

    @Override
    public void onConnectFailed(IMqttToken token, Throwable e) {
        LogUtils.e(TAG, "onConnectFailed:" + e.getMessage());
        callback.onFailure(new Exception(e));
    }
}
