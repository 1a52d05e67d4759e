package com.branoro.msmartsdk.business.internal.config;

import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/**
 * Sends a router's Wi-Fi settings to appliances by multicast ("MLC" configuration).
 */
public interface IMLCManager {

    void startSendMulticast(String password, String ssid, int[] random, MSmartDataCallback<Void> callback);

    void stopSendMulticast();
}
