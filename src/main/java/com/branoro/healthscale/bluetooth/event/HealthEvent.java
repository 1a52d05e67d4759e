/*
 * Groups integer codes for H5 callbacks and commands with small static holder classes used as
 * event payloads for Bluetooth binding and pushed data. Every holder is mutable and exposes public
 * fields beside its getters and setters, so both forms of access reach the same value.
 */
package com.branoro.healthscale.bluetooth.event;

import java.util.Map;

public class HealthEvent {
    /*健康服务可能用到的H5回调码*/
    public static final int HEALTH_H5_LOGOUT = 5521;
    /*给H5推送用户信息*/
    public static final int HEALTH_H5_USER = 5522;

    /**
     * Codes here are not contiguous: the values skip 5523 to 5530 and 5533.
     */
    public static final int HEALTH_H5_DEVICE_BIND = 5531;
    public static final int HEALTH_H5_DEVICE_UNBIND = 5532;

    public static final int HEALTH_H5_BLE_PUSH = 5534;
    public static final int HEALTH_H5_BLE_CONNECT_PUSH_MESSAGE = 5535;
    public static final int HEALTH_H5_TEST_LOG = 5536;
    /**
     * The connect, reconnect, disconnect, two write and user PIN command codes run consecutively
     * from 5537 to 5542.
     */
    public static final int HEALTH_H5_COMMAND_CONNECT_BLUETOOTH = 5537;
    public static final int HEALTH_H5_COMMAND_RECONNECT_BLUETOOTH = 5538;
    public static final int HEALTH_H5_COMMAND_DISCONNECT_BLUETOOTH = 5539;
    public static final int HEALTH_H5_COMMAND_WRITE_DATA_BLUE = 5540;
    public static final int HEALTH_H5_COMMAND_WRITE_DATA_BLUE_V2 = 5541;
    public static final int HEALTH_H5_COMMAND_RECEIVE_USER_PIN = 5542;
    public static final int HEALTH_CORDOVA_BIND_BLUETOOTH_SUCCESS = 5543;
    public static final int HEALTH_CORDOVA_BIND_BLUETOOTH_FAIL = 5544;


    /**
     * The mac and name are set at construction, but the fields stay public and non-final, so they
     * can be reassigned later.
     */
    public static class BindBluetoothData {
        public String mac;
        public String name;

        public BindBluetoothData(String mac, String name) {
            this.mac = mac;
            this.name = name;
        }
    }

    /**
     * The data field is null until setData runs, and the map is stored by reference rather than
     * copied.
     */
    public static class ScalePushEvent {
        public Map<String, Object> data;

        public Map<String, Object> getData() {
            return data;
        }

        public void setData(Map<String, Object> data) {
            this.data = data;
        }
    }

    /**
     * Carries one Data record, which stays null until set.
     */
    public static class MrPushEvent {
        public Data data;

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }
    }

    public static class BLePushEvent {
        public String date;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

    /**
     * All five fields are strings that stay null until set, and the accessors do no conversion or
     * checks.
     */
    public static class Data {
        public String arr;
        public String hr;
        public String pvc;
        public String ch1data;
        public String ch2data;

        public String getArr() {
            return arr;
        }

        public void setArr(String arr) {
            this.arr = arr;
        }

        public String getCh1data() {
            return ch1data;
        }

        public void setCh1data(String ch1data) {
            this.ch1data = ch1data;
        }

        public String getCh2data() {
            return ch2data;
        }

        public void setCh2data(String ch2data) {
            this.ch2data = ch2data;
        }

        public String getHr() {
            return hr;
        }

        public void setHr(String hr) {
            this.hr = hr;
        }

        public String getPvc() {
            return pvc;
        }

        public void setPvc(String pvc) {
            this.pvc = pvc;
        }
    }
}
