/*
 * The failure given to pending callbacks when the MQTT connection drops; it carries code 1013.
 */
package com.branoro.msmartsdk.mqtt;

public class MSmartMQTTConnectLostException extends Exception {

    public int errorCode = 1013;

    public MSmartMQTTConnectLostException() {
        super("connect lost");
    }
}
