/*
 * Sends requests to an MQTT broker on the local network over Paho and matches each reply to its
 * request by a message id. publish sends at once when connected. Otherwise it connects on demand
 * through connect2, which points the client at the current IP via updateClient, connects,
 * subscribes to the response topic and then notifies the queued callbacks. A successful publish
 * stores its callback in pendingCallbacks and schedules a 30-second timeout on a main-looper
 * handler; a matching reply cancels that timeout and posts the callback to the main thread. A lost
 * connection cancels all timeouts and drops all pending callbacks.
 */
package com.branoro.iot.sdk.mqtt;

import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.branoro.iot.sdk.MideaSDK;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.mqtt.callback.MqttMessageCallback;
import com.branoro.iot.sdk.mqtt.callback.MqttResultCallback;
import com.branoro.iot.sdk.mqtt.network.NetworkInfo2;

import java.util.ArrayList;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager {

    public static final String TAG = "c";

    /**
     * Host part of serverUri. disconnect sets it to null, and ensureClient and updateClient fill
     * it from NetworkInfo2.
     */
    public String ipAddress;

    public MqttAndroidClient mqttClient;
    public MqttCallback mqttCallback;

    public String serverUri;
    public final String scheme = "tcp://";
    public final String port = ":1883" ;
    /**
     * Replies are expected on responseTopic, and requests go out on publishTopic.
     */
    public String responseTopic = "/m/lanApp";
    public String publishTopic = "/m/system";
    /**
     * Runs during construction, so the SDK must already be initialized; getContext() dereferences
     * the stored context reference.
     */
    public String clientId = "AndroidClient" + Settings.Secure.getString(MideaSDK.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

    public MqttConnectOptions connectOptions;

    /**
     * Bound to the main looper, so publish timeouts and reply callbacks both run on the main
     * thread.
     */
    public Handler handler;
    /**
     * Keyed by message id. An entry is added only after the broker accepts the publish, and it is
     * removed when the reply arrives or the connection drops.
     */
    public ConcurrentHashMap<String, MqttMessageCallback> pendingCallbacks = new ConcurrentHashMap<>();
    /**
     * Shares its keys with pendingCallbacks and holds the delayed task that reports a timeout for
     * each id.
     */
    public ConcurrentHashMap<String, Runnable> timeoutTasks = new ConcurrentHashMap<>();
    /**
     * Set by publish while it waits for a connection; it receives connection-lost and delivery
     * events. It is cleared on connection loss and on disconnect.
     */
    public MqttResultCallback connectionCallback = null;
    /**
     * Callers waiting for the current connect attempt. They are told once and then the list is
     * emptied.
     */
    public List<MqttResultCallback> callbacks = new ArrayList<>();

    public MqttManager() {
        handler = new Handler(MideaSDK.getInstance().getContext().getMainLooper());

        mqttCallback = new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) { //意外失去连接
                // Clears connectionCallback after notifying it, so a later loss is not reported to
                // a publish that has already been told.
                Logger2.error(TAG, "The Connection was lost.");
                if (connectionCallback != null) {
                    connectionCallback.onConnectionLost(cause);
                    connectionCallback = null;
                }

                // Removing entries while iterating is allowed because ConcurrentHashMap key-set
                // iterators are weakly consistent; each removal also stops that id's timeout from
                // firing.
                for(String messageId : timeoutTasks.keySet()){
                    cancelTimeoutFor(messageId);
                }

                pendingCallbacks.clear();
            }

            @Override
            public void messageArrived(final String topic, final MqttMessage message) { // The client receives a message from the server

                Logger2.debug(TAG, "messageArrived in thread:" + Thread.currentThread().getId());
                Logger2.debug(TAG, "Message: " + topic + " : " + new String(message.getPayload()));

                // Uses the same CommandBuilder.getMessageId that tagged the request, so a reply
                // carrying the same id finds the right callback.
                final String messageId = CommandBuilder.getMessageId(message);

                // Cancels the timeout before taking the callback, so a request that got its reply
                // does not also receive a timeout error.
                cancelTimeoutFor(messageId);

                // remove rather than get, so a second reply with the same id finds nothing and is
                // dropped.
                final MqttMessageCallback callback = pendingCallbacks.remove(messageId);
                Logger2.debug(TAG, "Message: " + topic + " : messageCallback = " + callback);

                if (callback != null) {
                    Logger2.debug(TAG, "PostMessage: " + topic + " : 1 " + new String(message.getPayload()));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMessage(topic, message);
                            Logger2.debug(TAG, "PostMessage: " + topic + " : " + new String(message.getPayload()));
                        }
                    });
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken deliveryToken) { // 发送完成

                Logger2.debug(TAG, "deliveryComplete");
                // Delivery events are forwarded only while a publish is waiting on a connection.
                if (connectionCallback != null) {
                    connectionCallback.onDeliveryComplete(deliveryToken);
                }
            }
        };

        connectOptions = new MqttConnectOptions();
        // Paho does not reconnect by itself; the next publish reconnects through connect2. The
        // session starts clean, with a 10-second connect timeout and a 20-second keep-alive, both
        // in seconds.
        connectOptions.setAutomaticReconnect(false);
        connectOptions.setCleanSession(true);
        connectOptions.setConnectionTimeout(10);
        connectOptions.setKeepAliveInterval(20);

        ipAddress = NetworkInfo2.getInstance().getIpAddress();

        createMqttClient();
    }

    /**
     * Reports a publish that got no reply within the delay, with error code 1012.
     */
    public class PublishTimeoutTask implements Runnable{
        public final MqttMessageCallback callback;

        public PublishTimeoutTask(MqttMessageCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            Logger2.debug(TAG, "Publish Message Time Out");

            MqttException exception = new MqttException(1012, new Throwable("Push Time Out"));
            callback.onError(exception);
        }
    }

    /**
     * An id with no scheduled task is a no-op, so calling this twice is harmless.
     */
    private void cancelTimeoutFor(String messageId) {
        Runnable task = timeoutTasks.get(messageId);
        if(task != null){
            timeoutTasks.remove(messageId);
            handler.removeCallbacks(task);
        }
    }

    private void publishMessageNow(final String message, final MqttMessageCallback callback) {
        Logger2.info(TAG, "publishMessageReal() SSID : " + NetworkInfo2.getInstance().getSsid());
        final MqttMessage mqttMessage = new MqttMessage();
        try {
            mqttMessage.setPayload(message.getBytes());

            // The id is read from the payload before sending, so it matches the id the reply
            // handler later extracts.
            final String messageId = CommandBuilder.getMessageId(mqttMessage);

            Logger2.debug(TAG, "Publish() messageId = " + messageId + ", message = " + message);
            mqttClient.publish(publishTopic, mqttMessage, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger2.debug(TAG, "Publish onSuccess() messageId = " + messageId);
                    // Registration happens only once the broker accepts the publish; the timeout
                    // then fires after 30000 ms, which is 30 s, unless a reply cancels it.
                    pendingCallbacks.put(messageId, callback);

                    PublishTimeoutTask timeoutTask = new PublishTimeoutTask(callback);

                    timeoutTasks.put(messageId, timeoutTask);
                    handler.postDelayed(timeoutTask, 30000L);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger2.error(TAG, "Publish onFailure()");


                    // Broker rejection also cancels any timeout and reports code 1012 to the
                    // caller; a null callback is skipped.
                    final String messageId = CommandBuilder.getMessageId(mqttMessage);

                    cancelTimeoutFor(messageId);


                    if (callback != null) {
                        MqttException mqttException = new MqttException(1012, new Throwable("Push Time Out"));

                        callback.onError(mqttException);
                        pendingCallbacks.remove(messageId);
                    }
                }
            });
            Logger2.debug(TAG, publishTopic + ": " + message + " Message Published");

        } catch (MqttException e) {

            Logger2.error(TAG, "Error Publishing: " + e.getMessage());

            final String messageId = CommandBuilder.getMessageId(mqttMessage);
            MqttMessageCallback messageCallback = pendingCallbacks.get(messageId);

            if (messageCallback != null) {
                MqttException exception = new MqttException(1011, new Throwable("Push Response Parse Error"));
                messageCallback.onError(exception);
                pendingCallbacks.remove(messageId);
            }
        }
    }

    /**
     * Each waiter is told once and the list is cleared, so the next connect attempt starts with no
     * waiters.
     */
    private void notifyAllSuccess(IMqttToken asyncActionToken){
        for (MqttResultCallback callback : callbacks) {
            callback.onSuccess(asyncActionToken);
        }
        callbacks.clear();
    }

    private void notifyAllFailure(IMqttToken asyncActionToken, Throwable exception){
        for (MqttResultCallback callback : callbacks) {
            callback.onFailure(asyncActionToken, exception);
        }
        callbacks.clear();
    }

    /**
     * Replaces mqttClient with a new client for the current ipAddress and routes its events to the
     * shared mqttCallback.
     */
    private MqttAndroidClient createMqttClient() {

        Logger2.debug(TAG, "initMQTTAndroidClient() mIpAddress = " + ipAddress);

        serverUri = scheme + ipAddress + port;
        mqttClient = new MqttAndroidClient(MideaSDK.getInstance().getContext(), serverUri, clientId);
        mqttClient.setCallback(mqttCallback);

        return mqttClient;
    }

    /**
     * Subscribes at QoS 0; a failure is only logged and is not reported to callers.
     */
    private void subscribeResponseTopic() {
        try {
            ensureClient();
            mqttClient.subscribe(responseTopic, 0, null, new IMqttActionListener() {
                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger2.error(TAG, "topic: " + responseTopic + " Failed to subscribe");
                }

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Logger2.debug(TAG, "topic: " + responseTopic + " Subscribed!");
                }
            });
        } catch (MqttException ex) {
            Logger2.error(TAG, ex.getMessage());
        }
    }


    public void connect2(final MqttResultCallback callback) {

        ensureClient();


        // When already connected, the callback succeeds at once with a null token and is never
        // queued.
        if (isConnected()) {
            callback.onSuccess(null);
        } else {
            Logger2.debug(TAG, "connectServer() mIpAddress = " + ipAddress);

           updateClient(ipAddress, new IMqttActionListener() {
               @Override
               public void onSuccess(IMqttToken asyncActionToken) {
                   // Queued before connect is called, so the connect result reaches this caller
                   // through notifyAllSuccess or notifyAllFailure.
                   callbacks.add(callback);

                   try {
                       Logger2.debug(TAG, "Current ServerURI = " + mqttClient.getServerURI());

                       mqttClient.connect(connectOptions, null, new IMqttActionListener() {
                           @Override
                           public void onSuccess(IMqttToken asyncActionToken) {
                               try {
                                   Logger2.debug(TAG, "Connect success");
                                   Logger2.debug(TAG, "Connect success ServerURI = " + mqttClient.getServerURI());
                                   // While disconnected, up to 100 outgoing messages are buffered
                                   // in memory only, and the oldest are not discarded.
                                   DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                                   disconnectedBufferOptions.setBufferEnabled(true);
                                   disconnectedBufferOptions.setBufferSize(100);
                                   disconnectedBufferOptions.setPersistBuffer(false);
                                   disconnectedBufferOptions.setDeleteOldestMessages(false);
                                   mqttClient.setBufferOpts(disconnectedBufferOptions);

                                   subscribeResponseTopic();

                                   notifyAllSuccess(asyncActionToken);


                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }

                           @Override
                           public void onFailure(IMqttToken asyncActionToken, Throwable exception) {//连接失败，影响使用
                               Logger2.error(TAG, "Failed to connect to: " + mqttClient.getServerURI());
                               Logger2.error(TAG, "Failed to connect to: " + exception.toString());

                               notifyAllFailure(asyncActionToken, exception);

                           }
                       });
                   } catch (MqttException e) {
                       Logger2.error(TAG, e.getMessage());

                       // A synchronous connect exception is reported to this caller only.
                       callback.onFailure(null, e);
                   }

               }

               @Override
               public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

               }
           });
        }
    }

    public void publish(final String message, final MqttMessageCallback callback) {

        ensureClient();

        // When not connected, the message waits in connectionCallback until connect2 reports a
        // result.
        if (isConnected()) {
            publishMessageNow(message, callback);
        } else {
            connectionCallback = new MqttResultCallback() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // Pending callbacks are cleared before the first publish on the new
                    // connection.
                    pendingCallbacks.clear();

                    publishMessageNow(message, callback);
                }

                @Override
                public void onDeliveryComplete(IMqttDeliveryToken token) {
                    Logger2.debug(TAG, "deliveryComplete");
                }

                @Override
                public void onConnectionLost(Throwable cause) {

                    pendingCallbacks.clear();

                    Logger2.error(TAG, "connectionLost");

                    // A lost connection reaches the caller as onError with code 1011.
                    MqttException exception = new MqttException(1011, new Throwable("Connection Lost"));

                    callback.onError(exception);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                    pendingCallbacks.clear();

                    Logger2.error(TAG, exception.getMessage());

                    // A failed connection is reported through onMessage, not onError, as a built
                    // reply on responseTopic: direction "response" and arg holding resultCode 1010
                    // and a message asking the user to check the gateway and retry.
                    JSONObject result = new JSONObject();

                    try {
                        result.put("direction", "response");

                        JSONObject arg = new JSONObject();
                        arg.put("resultCode", 1010);
                        arg.put("errorMsg", "与网关建立连接失败，请检查后重试");
                        result.put("arg", arg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callback.onMessage(responseTopic, new MqttMessage(result.toString().getBytes()));
                }
            };

            // The same object acts as the connect waiter and as the receiver of connection-lost
            // and delivery events.
            connect2(connectionCallback);
        }

    }


    /**
     * synchronized keeps two threads from rebuilding the client at the same time.
     */
    public synchronized void updateClient(String ip, final IMqttActionListener listener) {

        String serverUri = mqttClient.getServerURI();
        Logger2.info(TAG, "updateMQTTAndroidClient() serverUri = " + serverUri + ", ip = " + ip);

        // A null or empty IP, for example after disconnect cleared ipAddress, falls back to the
        // device's current IP.
        if (TextUtils.isEmpty(ip)) {
            ip = NetworkInfo2.getInstance().getIpAddress();
        }


        // Rebuilds only when there is no URI or its host differs. The trailing colon stops a
        // shorter IP from matching when it is only a prefix of the current host.
        if (TextUtils.isEmpty(serverUri) || !serverUri.startsWith(scheme + ip + ":")) {

            // A live connection must close first; the client is rebuilt and the listener told
            // inside the disconnect callback, and the return keeps the listener from being told
            // twice.
            if (isConnected()) {

                final String newIp = ip;
                // the listener is notified once the disconnect completes
                this.disconnect(new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Logger2.info(TAG, "Success to disconnect Mqtt!");
                        ipAddress = newIp;

                        createMqttClient();
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Logger2.info(TAG, "Failed to disconnect Mqtt error : " + exception.toString());
                        listener.onFailure(asyncActionToken, exception);
                    }
                });
                return;
            } else {
                ipAddress = ip;
                createMqttClient();
            }
        }
        // When the URI already matches, the existing client is kept and the listener succeeds at
        // once.
        listener.onSuccess(null);
    }


    /**
     * Does nothing unless connected. State is cleared right after the disconnect request, without
     * waiting for it to finish, and exceptions are only printed.
     */
    public void disconnect(IMqttActionListener listener) {
        try {
            if (this.isConnected()) {
                mqttClient.disconnect(MideaSDK.getInstance().getContext(), listener);


                connectionCallback = null;
                // With ipAddress null, the next connect2 passes null to updateClient, which then
                // looks up the current IP.
                ipAddress = null;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {

        return mqttClient != null && mqttClient.isConnected();
    }

    /**
     * Builds a client only when none exists; switching an existing client to a new IP is left to
     * updateClient.
     */
    public void ensureClient() {
        if (mqttClient == null) {
            ipAddress = NetworkInfo2.getInstance().getIpAddress();

            Logger2.debug(TAG, "reSetMQTTClient() ipAddress = " + ipAddress);
            createMqttClient();
        }
    }
}
