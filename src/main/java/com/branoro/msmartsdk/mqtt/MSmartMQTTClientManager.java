/*
 * Hands out either a new MSmartMQTTClient on each call or one shared instance, which is created
 * lazily with double-checked locking on the client class.
 */
package com.branoro.msmartsdk.mqtt;

public class MSmartMQTTClientManager {

    /**
     * 单例MQTTClient对象
     */
    public static volatile MSmartMQTTClient singleClient = null;


    /**
     * 多例MQTTClient方法
     * @return 新的MQTTClient
     */
    public static MSmartMQTTClient getClient() {
        return new MSmartMQTTClient();
    }

    /**
     * 单例MQTTClient方法
     * @return 单例MQTTClient
     */
    public static MSmartMQTTClient getSingleMQTTClient() {
        if (singleClient == null) {
            synchronized (MSmartMQTTClient.class) {
                if (singleClient == null) {
                    singleClient = new MSmartMQTTClient();
                }
            }
        }
        return singleClient;
    }
}
