/*
 * Holds one unlock event as two signed bytes, key type and key ID, set through public fields and
 * printed by toString.
 */
package com.branoro.doorlock.msmart.openapi.bean;

public class DoorLockUnlockRecord {
    // 开锁类型
    public byte keyType;
    // 开锁ID
    public byte keyId;

    @Override
    public String toString() {
        return "DoorLockUnlockRecord{" +
                "keyType=" + keyType +
                ", keyId=" + keyId +
                '}';
    }
}
