/*
 * Wraps a Paho Android MQTT client that talks to one server IP over TCP port 1883 and matches
 * replies to requests by message id. publishMessage goes through connectServer, which reuses,
 * reconnects or replaces the underlying client based on the current server URI and connection
 * state, then hands off to PublishConnectCallback. After a successful publish, PublishListener
 * stores the message and its callback in the two maps under the same id. messageArrived removes
 * both and delivers the reply, while connectionLost fails and clears every pending entry. The
 * static accessors let those collaborating classes reach the maps and the client.
 */
package com.branoro.msmartsdk.mqtt;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.util.DeviceUtils;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MSmartMQTTClient {

    private static final String TAG = "gwAction";

    public final String protocol = "tcp://";
    public final String port = ":1883";
    public String topic ="/m/lanApp";

    public MqttConnectOptions connectOptions;

    /**
     * Pending replies, from message id to the caller's callback. PublishListener fills it after a
     * successful publish, and messageArrived, connectionLost or removeMessage empty it.
     */
    public ConcurrentHashMap<String, MSmartMQTTCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Pending requests under the same ids as callbacks. Each entry has a running timeout that is
     * cancelled whenever the entry is removed.
     */
    public ConcurrentHashMap<String, MSmartMQTTMessage> messages = new ConcurrentHashMap<>();

    public MqttAndroidClient client;

    /**
     * Clean session means subscriptions do not survive a reconnect, which is why subscribe runs
     * after every successful connect. Timeouts are in seconds (10 to connect, 20 keep-alive).
     * Automatic reconnect is off, so reconnection happens through connectServer.
     */
    public MSmartMQTTClient() {
        connectOptions = new MqttConnectOptions();
        connectOptions.setAutomaticReconnect(false);
        connectOptions.setCleanSession(true);
        connectOptions.setConnectionTimeout(10);
        connectOptions.setKeepAliveInterval(20);
    }

    public static ConcurrentHashMap<String, MSmartMQTTMessage> getMessages(MSmartMQTTClient client) {
        return client.messages;
    }

    public static ConcurrentHashMap<String, MSmartMQTTCallback> getCallbacks(MSmartMQTTClient client) {
        return client.callbacks;
    }

    public static MqttAndroidClient getClient(MSmartMQTTClient client) {
        return client.client;
    }

    private MqttAndroidClient createClient(String ip) {

        MqttAndroidClient client = null;

        String clientId = "AndroidClient" + DeviceUtils.getAndroidId();
        client = new MqttAndroidClient(SDKContext.getInstance().getContext(), protocol + ip + port, clientId);

        this.client = client;
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                LogUtils.e(TAG, "connectionLost called:" + cause);
                // For each pending request, the timeout is cancelled first so it is not reported a
                // second time, and then the callback fails with MSmartMQTTConnectLostException.
                // The maps are cleared only after the loop.
                Iterator<String> certain = messages.keySet().iterator();
                while (certain.hasNext()) {
                    String messageId = certain.next();
                    messages.get(messageId).removeTimeout();
                    callbacks.get(messageId).onFailure(new MSmartMQTTConnectLostException());
                }
                messages.clear();
                callbacks.clear();
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                LogUtils.d(TAG, MSmartMQTTClient.this.client + "message arrived:" + new String(message.getPayload()));
                // Replies are matched by the id MSmartMQTTUtils reads from the message. A reply
                // with no pending entry is logged and otherwise dropped, since both lookups return
                // null.
                String messageId = MSmartMQTTUtils.getMessageID(message);
                MSmartMQTTMessage msg = messages.get(messageId);
                if (msg != null) {
                    msg.removeTimeout();
                    messages.remove(messageId);
                }
                // The callback is removed before it is invoked, so a second reply with the same id
                // finds nothing and is not delivered twice.
                MSmartMQTTCallback callback = callbacks.get(messageId);
                callbacks.remove(messageId);
                if (callback != null) {
                    callback.onResponse(topic, message);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                LogUtils.d("deliveryComplete");
            }
        });
        return client;
    }

    /**
     * QoS 0. Called after every successful connect because the clean session drops earlier
     * subscriptions. Failures are only logged and never reach the connect callback.
     */
    private void subscribe() {
        try {
            client.subscribe("/m/lanApp", 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    LogUtils.d("topic: " + topic + " Subscribed!");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    LogUtils.e("topic: " + topic + " Failed to subscribe");
                }
            });
        } catch (MqttException ex) {
            LogUtils.e("topic: " + topic + " Failed to subscribe");
        }

    }

    /**
     * A client whose URI already contains ip is reused. Otherwise the old client is disconnected
     * synchronously, with errors ignored, and createClient replaces it before connecting.
     */
    private void connectToIp(String ip, MSmartMQTTConnectCallback callback) {

        LogUtils.d(TAG, "do connect mqtt ip:" + ip);

        if (client == null || !client.getServerURI().contains(ip)) {
            if (client != null) {
                try {
                    client.disconnect();
                } catch (MqttException e) {

                }
            }
            createClient(ip);
        }

        try {
            client.connect(connectOptions,
                    SDKContext.getInstance().getContext(),
                    new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            LogUtils.d(TAG, client + " onConnectSuccess");
                            try {
                                // The offline buffer holds up to 100 messages in memory only. When
                                // it is full it rejects new messages rather than dropping the
                                // oldest.
                                DisconnectedBufferOptions bufferOptions = new DisconnectedBufferOptions();
                                bufferOptions.setBufferEnabled(true);
                                bufferOptions.setBufferSize(100);
                                bufferOptions.setPersistBuffer(false);
                                bufferOptions.setDeleteOldestMessages(false);
                                client.setBufferOpts(bufferOptions);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Inside finally, so the subscription and the success callback
                                // still run if setting the buffer options throws.
                                subscribe();
                                callback.onConnectSuccess(iMqttToken);
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            callback.onConnectFailed(iMqttToken, throwable);
                        }
                    }
            );
        } catch (MqttException e) {
            // A synchronous connect exception is reported with a null token.
            LogUtils.d(TAG, "catch onConnectFailed:" + e.getMessage());
            callback.onConnectFailed(null, e);
        }
    }

    public static void connectViaClient(MSmartMQTTClient client, String ip, MSmartMQTTConnectCallback callback) {
        client.connectToIp(ip, callback);
    }

    /**
     * Reads the target IP from MSmartServerManager on every call, so a changed server address
     * moves the connection. No client or an empty URI connects fresh. The same IP while connected
     * succeeds at once with a null token, and while disconnected it reconnects. A different IP
     * while connected disconnects asynchronously and then connects whether or not that disconnect
     * succeeded. A different IP while disconnected goes to connectToIp, which replaces the client.
     */
    public void connectServer(MSmartMQTTConnectCallback _cb) {

        String ip = MSmartServerManager.getInstance().getServerIP();

        if (this.client == null) {
            connectToIp(ip, _cb);
        } else {
            String serverUri = this.client.getServerURI();
            if (TextUtils.isEmpty(serverUri)) {
                connectToIp(ip, _cb);
            } else {
                if (serverUri.contains(ip)) {
                    if (isConnected()) {
                        _cb.onConnectSuccess(null);
                    } else {
                        connectToIp(ip, _cb);
                    }
                } else {
                    if (isConnected()) {
                        try {
                            this.client.disconnect(
                                    SDKContext.getInstance().getContext(),
                                    new IMqttActionListener() {
                                        @Override
                                        public void onSuccess(IMqttToken asyncActionToken) {
                                            connectViaClient(MSmartMQTTClient.this, ip, _cb);
                                        }

                                        @Override
                                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                            connectViaClient(MSmartMQTTClient.this, ip, _cb);
                                        }
                                    }
                            );
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    } else {
                        connectToIp(ip, _cb);
                    }
                }
            }

        }

    }

    public boolean isConnected() {
        return this.client != null && this.client.isConnected();
    }

    public void disconnect() {
        try {
            if (isConnected()) {
                this.client.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An exception thrown while disconnecting is passed to the listener with a null token.
     */
    public void disconnect(IMqttActionListener listener) {
        try {
            if (isConnected()) {
                this.client.disconnect(SDKContext.getInstance().getContext(), listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure(null, e);
        }
    }

    /**
     * Makes sure a connection exists first. PublishConnectCallback then publishes, and
     * PublishListener registers the message for its reply.
     */
    public void publishMessage(MSmartMQTTMessage message, MSmartMQTTCallback callback) {
        connectServer(new PublishConnectCallback(this,message, callback));
    }

    /**
     * Abandons pending requests: their timeouts are cancelled and their callbacks dropped without
     * being called. Ids that are not pending are ignored.
     */
    public void removeMessage(List<String> messageIds) {
        for (String messageId : messageIds) {
            if (messages.keySet().contains(messageId)) {
                messages.get(messageId).removeTimeout();
                messages.remove(messageId);
            }
            if (callbacks.keySet().contains(messageId)) {
                callbacks.remove(messageId);
            }
        }
    }


    /**
     * In seconds. It changes the current options object, so a later setConnectOptions call
     * discards this value.
     */
    public MSmartMQTTClient setConnectionTimeout(int timeout) {
        this.connectOptions.setConnectionTimeout(timeout);
        return this;
    }

    public MSmartMQTTClient setTopic(String topic) {
        this.topic = topic;
        return this;
    }

    /**
     * Replaces every constructor default, including the disabled automatic reconnect and the clean
     * session.
     */
    public MSmartMQTTClient setConnectOptions(MqttConnectOptions options) {
        this.connectOptions = options;
        return this;
    }
}
