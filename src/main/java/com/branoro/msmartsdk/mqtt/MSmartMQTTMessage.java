/*
 * Immutable topic and payload pair for one MQTT request, built through its Builder, which defaults
 * the topic to /m/system. Each message has a main-thread Handler on which startTimeout schedules a
 * failure after 30 seconds. removeTimeout cancels that failure and runs when a reply arrives, when
 * the connection is lost, or when the request is removed.
 */
package com.branoro.msmartsdk.mqtt;

import android.os.Handler;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.LogUtils;

final public class MSmartMQTTMessage {

    private static final String TAG = "gwAction";

    public static final int REQUEST_TIMEOUT = 30000;
    public static final int REQUEST_FAILED_CODE = 1011;
    public static final int REQUEST_TIMEOUT_CODE = 1012;
    public final MSmartMQTTMessagePayload payload;
    public final String topic;

    /**
     * Built per message on the main looper, so the timeout runs on the main thread. SDKContext
     * must be initialised before any message is created.
     */
    public Handler handler = new Handler(SDKContext.getInstance().getContext().getMainLooper());

    public Runnable timeoutRunnable;

    public String getMessageId() {
        return payload.messageId();
    }

    public MSmartMQTTMessagePayload payload() {
        return this.payload;
    }

    public String payloadContent() {
        return this.payload.payload();
    }

    public String topic() {
        return topic;
    }

    public void removeTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * PublishListener calls this after a successful publish. The callback receives
     * MSmartMQTTTimeoutException after 30000 ms unless removeTimeout runs first. A second call
     * replaces the stored runnable, so removeTimeout then cancels only the newest one.
     */
    public void startTimeout(final MSmartMQTTMessage message, final MSmartMQTTCallback callback) {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "message arrive timeout:" + message.toString());
                MSmartMQTTTimeoutException ex = new MSmartMQTTTimeoutException();
                callback.onFailure(ex);
            }
        };
        handler.postDelayed(timeoutRunnable, REQUEST_TIMEOUT);
    }

    public MSmartMQTTMessage(Builder builder) {
        this.topic = builder.topic;
        this.payload = builder.payload;
    }

    @Override
    public String toString() {
        return "topic:" + this.topic + ";payload:" + this.payload.toString();
    }

    static public class Builder {
        /**
         * The systems topic in other word default topic
         */
        public String topic = "/m/system";
        /**
         * TCP payload send
         */
        public MSmartMQTTMessagePayload payload;


        public Builder() {
        }

        public Builder(MSmartMQTTMessage message) {
            this.topic = message.topic;
            this.payload = message.payload;
        }


        public Builder payload(MSmartMQTTMessagePayload payload) {
            this.payload = payload;
            return this;
        }

        public Builder topic(String topic) {
            this.topic = topic;
            return this;
        }

        public MSmartMQTTMessage build() {
            return new MSmartMQTTMessage(this);
        }
    }


}
