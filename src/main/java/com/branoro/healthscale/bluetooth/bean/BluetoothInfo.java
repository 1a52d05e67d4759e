/*
 * Holds a Bluetooth device's name and MAC address for the scale callbacks; toString prints both
 * for logging.
 */
package com.branoro.healthscale.bluetooth.bean;

public class BluetoothInfo {
    /**
     * 蓝牙名称
     */
    public String name;
    /**
     * mac地址
     */
    public String mac;

    public BluetoothInfo(){}

    /**
     * Takes mac before name, the reverse of the field order.
     */
    public BluetoothInfo(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    @Override
    public String toString() {
        return "name='" + name + '\'' +
                ", mac='" + mac + '\'';
    }
}
