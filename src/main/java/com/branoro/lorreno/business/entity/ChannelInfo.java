/*
 * Holds one channel of a device and builds its uuid once, in the constructor, as the index, then
 * "$", then the device code, so index 2 of device ABC gives "2$ABC".
 */
package com.branoro.lorreno.business.entity;

/**
 * 乐橙设备的一个通道；uuid 标识通道的码流
 */
public class ChannelInfo {
    private String deviceCode;
    private int index;
    private String uuid;

    public ChannelInfo(String deviceCode, int index) {
        this.deviceCode = deviceCode;
        this.index = index;
        this.uuid = index + "$" + deviceCode;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public int getIndex() {
        return index;
    }

    public String getUuid() {
        return uuid;
    }
}
