/*
 * Checked exception with the message "Request Timeout" and a public error code of 1012.
 */
package com.branoro.msmartsdk.mqtt;

public class MSmartMQTTTimeoutException extends Exception {

    public int errorCode = 1012;

    public MSmartMQTTTimeoutException() {
        super("Request Timeout");
    }
}
