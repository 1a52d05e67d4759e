/*
 * A plain data holder of public fields with getters and setters, filled in as a configuration run
 * learns each value; DeviceFindTask, for example, fills it from a LAN scan reply. getMap and
 * toString turn it into report text and log text.
 */
package com.branoro.iot.sdk.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A device as a configuration run learns it: ids from the device, type from the SSID or the A0
 * query, the code the cloud checks when binding.
 */
public class MideaDevice {

    public String deviceID;
    public String deviceSN;
    public String deviceSSID;
    /**
     * DeviceFindTask stores two hex digits here ("AC"), unlike the "0xAC" form that
     * DeviceTypeUtils.typeFromSsid returns.
     */
    public String deviceType;
    /**
     * Holds decimal text when set by DeviceFindTask.
     */
    public String deviceSubtype;
    /**
     * Has no setter; getDeviceName falls back to the SSID while this is null.
     */
    public String deviceName;
    public String verificationCode;
    public String deviceProtocolVersion;
    public int udpVersion;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceSubtype() {
        return deviceSubtype;
    }

    public void setDeviceSubtype(String deviceSubtype) {
        this.deviceSubtype = deviceSubtype;
    }

    /** The name given to the device, else its SSID. */
    public String getDeviceName() {
        return deviceName != null ? deviceName : deviceSSID;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getDeviceProtocolVersion() {
        return deviceProtocolVersion;
    }

    public void setDeviceProtocolVersion(String deviceProtocolVersion) {
        this.deviceProtocolVersion = deviceProtocolVersion;
    }

    public int getUdpVersion() {
        return udpVersion;
    }

    public void setUdpVersion(int udpVersion) {
        this.udpVersion = udpVersion;
    }

    /** A fresh map of the fields, for error reports; the caller may add to it. */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        // Key names differ from the field names ("deviceId", "protocolVersion"). deviceName and
        // verificationCode are not put in, and udpVersion is boxed to an Integer.
        map.put("deviceId", deviceID);
        map.put("deviceSn", deviceSN);
        map.put("deviceSsid", deviceSSID);
        map.put("deviceType", deviceType);
        map.put("deviceSubtype", deviceSubtype);
        map.put("protocolVersion", deviceProtocolVersion);
        map.put("udpVersion", udpVersion);
        return map;
    }

    @Override
    public String toString() {
        // Shows only the ids, SSID, type and subtype; the name, verification code and versions are
        // left out.
        return "MideaDevice{id=" + deviceID + ", sn=" + deviceSN + ", ssid=" + deviceSSID
                + ", type=" + deviceType + ", subtype=" + deviceSubtype + "}";
    }
}
