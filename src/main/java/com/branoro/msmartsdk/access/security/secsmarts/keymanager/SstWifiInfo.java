/*
 * Holds the Wi-Fi SSID and password that SstKeyManager passes to TCP and UDP key agreement for
 * devices whose gotR3 flag is still false.
 */
package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

public class SstWifiInfo {
    public String ssid = null;
    public String password = null;

    public SstWifiInfo(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
