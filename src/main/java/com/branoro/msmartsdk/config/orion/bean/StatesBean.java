/*
 * Response envelope with an int code, a message and a nested ConnectStatus payload, all public and
 * also reachable through plain getters and setters; data stays null until set.
 */
package com.branoro.msmartsdk.config.orion.bean;

public class StatesBean {

    public int code;
    public ConnectStatus data;
    public String message;

    public int getCode() {
        return code;
    }

    public ConnectStatus getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ConnectStatus data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Holds wifiStatus and wifi_status as two independent fields; setting one leaves the other
     * untouched, so a reader has to check whichever spelling was filled.
     */
    public static class ConnectStatus {

        public String wifiStatus;
        public String wifi_status;

        public String getWifiStatus() {
            return wifiStatus;
        }

        public String getWifi_status() {
            return wifi_status;
        }

        public void setWifiStatus(String wifiStatus) {
            this.wifiStatus = wifiStatus;
        }

        public void setWifi_status(String wifi_status) {
            this.wifi_status = wifi_status;
        }
    }
}
