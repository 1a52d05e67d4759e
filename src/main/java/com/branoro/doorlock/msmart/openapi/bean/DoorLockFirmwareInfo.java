/*
 * Pairs a query type with the text the lock returns for it; the constructor sets only the type,
 * leaving firmwareInfo null until it is filled.
 */
package com.branoro.doorlock.msmart.openapi.bean;

public class DoorLockFirmwareInfo {
    /**
     * Types 0–5 choose which value firmwareInfo holds: a firmware version, a MAC address or the
     * MCU model ID.
     */
    public final static byte TYPE_VERSION_OF_FIRMWARE_MCU = 0x0;
    public final static byte TYPE_VERSION_OF_FIRMWARE_ZB = 0x1;
    public final static byte TYPE_VERSION_OF_FIRMWARE_BLE = 0x2;
    public final static byte TYPE_MAC_ADDRESS_OF_ZB = 0x3;
    public final static byte TYPE_MAC_ADDRESS_OF_BLE = 0x4;
    public final static byte TYPE_MODEL_ID_OF_MCU = 0x5;
    public byte firmwareType;
    public String firmwareInfo;

    public DoorLockFirmwareInfo(byte firmwareType) {
        this.firmwareType = firmwareType;
    }

    @Override
    public String toString() {
        return "DoorLockFirmwareInfo{" +
                ", firmwareType=" + firmwareType +
                ", firmwareInfo='" + firmwareInfo + '\'' +
                '}';
    }
}
