/*
 * Handles the result of a publish. On success it registers the callback and the message under the
 * payload's message id and starts the reply timeout. On failure it reports the error to the
 * callback and registers nothing.
 */
package com.branoro.msmartsdk.mqtt;

import com.branoro.msmartsdk.common.utils.LogUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class PublishListener implements IMqttActionListener {
    private static final String TAG = "gwAction";

    public final PublishConnectCallback owner;

    public PublishListener(final PublishConnectCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(final IMqttToken iMqttToken) {
        LogUtils.d(TAG, "publishMessage onSuccess");
        // Both maps are filled before the timer starts, so a reply or the timeout always finds the
        // entries.
        MSmartMQTTClient.getCallbacks(owner.client)
                .put(owner.message.payload().messageId(), owner.callback);

        MSmartMQTTClient.getMessages(owner.client)
                .put(owner.message.payload().messageId(), owner.message);

        owner.message.startTimeout(owner.message, owner.callback);
    }

    @Override
    public void onFailure(final IMqttToken iMqttToken, final Throwable throwable) {
        LogUtils.e(TAG, "publishMessage onFailed:" + throwable.getMessage());
        owner.callback.onFailure(new Exception(throwable));
    }
}
