/*
 * Parsed description of a scanned device, filled by ScanMideaDeviceObserver from the device name
 * and the manufacturer-specific advertisement block, then handed to onDataChange.
 */
package com.branoro.msmartsdk.bluetooth.model;

import java.io.Serializable;

public class BleScanInfo extends BaseBleModel implements Serializable {
    /**
     * Bit 0 of the flags byte; ScanMideaDeviceObserver only builds objects where it is 1.
     */
    public int deviceBletype;
    /**
     * ScanMideaDeviceObserver sets this to null and stores the parsed 16-bit id in deviceSubType.
     */
    public String deviceId;
    /**
     * Decimal string of the little-endian 16-bit id from block bytes 5 and 6, or null when the
     * block is shorter than 7 bytes.
     */
    public String deviceSubType;
    public String deviceType;
    public String name;
    /**
     * Byte 3 of the block, widened with sign extension, so a raw 0x81 is stored as -127.
     */
    public int proVersion;
    public int rssi;
    public String sn8;

    /**
     * Bit 1 of the flags byte; the scanner only emits devices with this bit clear, so objects it
     * builds hold false.
     */
    public boolean configed;
    /**
     * Bit 3 of the flags byte.
     */
    public boolean canTranport;

    public int getDeviceBletype() {
        return deviceBletype;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSubType() {
        return deviceSubType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getName() {
        return name;
    }

    public int getProVersion() {
        return proVersion;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSn8() {
        return sn8;
    }

    /**
     * True only for deviceBletype 1; 0, 2 or any other value gives false.
     */
    public boolean isCanConfig() {
        return this.deviceBletype == 1 ? true : false;
    }

    public boolean isCanTranport() {
        return canTranport;
    }

    public boolean isConfigable() {
        return configable;
    }

    public boolean isConfiged() {
        return configed;
    }

    /**
     * Bit 2 of the flags byte.
     */
    public boolean configable;

    public void setCanTranport(boolean canTranport) {
        this.canTranport = canTranport;
    }

    public void setConfigable(boolean configable) {
        this.configable = configable;
    }

    public void setConfiged(boolean configed) {
        this.configed = configed;
    }

    public void setDeviceBletype(int deviceBletype) {
        this.deviceBletype = deviceBletype;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProVersion(int proVersion) {
        this.proVersion = proVersion;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSn8(String sn8) {
        this.sn8 = sn8;
    }
}
