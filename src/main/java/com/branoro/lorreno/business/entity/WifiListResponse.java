/*
 * Holds the support flag and the network list; wLan stays null until its setter runs, so readers
 * must handle null as well as an empty list.
 */
package com.branoro.lorreno.business.entity;

import java.util.List;

/**
 * 设备周边 Wi-Fi 列表；enable 为设备是否支持 Wi-Fi 配置（fastjson 经 setter 填入）
 */
public class WifiListResponse {
    private boolean enable;
    private List<WifiInfo> wLan;

    public boolean isEnable() {
        return enable;
    }

    public List<WifiInfo> getwLan() {
        return wLan;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setwLan(List<WifiInfo> wLan) {
        this.wLan = wLan;
    }
}
