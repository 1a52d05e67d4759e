/*
 * Enumerates the two configuration types, MCCL and BLE.
 */
package com.branoro.msmartsdk.config.orion.enmu;

public enum SoundConfigType {
    MCCL,
    BLE//蓝牙配网
}
