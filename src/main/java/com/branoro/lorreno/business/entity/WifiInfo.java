/*
 * Mutable holder for one scanned network, filled field by field through setters and read back
 * through matching getters; no value is validated, so unset fields stay null or 0.
 */
package com.branoro.lorreno.business.entity;

/**
 * 设备周边的一个 Wi-Fi；linkStatus 2 表示设备当前连接的就是它
 */
public class WifiInfo {
    private String ssid;
    private String bssid;
    private int linkStatus;

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getLinkStatus() {
        return linkStatus;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setLinkStatus(int linkStatus) {
        this.linkStatus = linkStatus;
    }
}
