/*
 * Base for the Bluetooth models, carrying the MAC that BaseObserver matches on.
 */
package com.branoro.msmartsdk.bluetooth.model;

public class BaseBleModel {
    public String mac;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
