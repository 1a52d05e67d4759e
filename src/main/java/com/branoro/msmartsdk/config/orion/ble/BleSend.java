/*
 * Single-call contract for handing over an SSID, a password and a third string.
 */
package com.branoro.msmartsdk.config.orion.ble;

public interface BleSend {
    void sendWifidata(String ssid, String password, String value);
}
