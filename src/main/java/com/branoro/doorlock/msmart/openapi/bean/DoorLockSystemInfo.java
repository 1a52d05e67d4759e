/*
 * Mutable holder for a door lock's reported system state; it has no constructor logic or setters,
 * so whoever fills it assigns the public fields directly, and every field starts at zero until
 * set.
 */
package com.branoro.doorlock.msmart.openapi.bean;

public class DoorLockSystemInfo {
    // 门状态
    public int doorStatus;
    // 反锁状态
    public int backLockStatus;
    // 是否被拆
    public int dismantleStatus;
    // 工厂初始状态标记
    public int factoryDefaultFlag;
    // 是否设置管理员
    public int administratorFlag;
    // 电池百分比
    public int batteryPercentage;
    // 音量
    public byte volume;
    // 无密钥用户开锁权限模式
    public int unlockPermissionMode;
    // 语言
    public int language;
    // 锁类型
    public int lockType;

    /**
     * Prints every field by name in declaration order; volume is a signed byte, so a raw value
     * above 127 shows as negative here.
     */
    @Override
    public String toString() {
        return "DoorLockSystemInfo{" +
                "doorStatus=" + doorStatus +
                ", backLockStatus=" + backLockStatus +
                ", dismantleStatus=" + dismantleStatus +
                ", factoryDefaultFlag=" + factoryDefaultFlag +
                ", administratorFlag=" + administratorFlag +
                ", batteryPercentage=" + batteryPercentage +
                ", volume=" + volume +
                ", unlockPermissionMode=" + unlockPermissionMode +
                ", language=" + language +
                ", lockType=" + lockType +
                '}';
    }
}
