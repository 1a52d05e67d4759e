/*
 * Interface for reports from a lock, each of its nine methods taking the source DoorLockDevice
 * first and then the payload: key add, delete and clear-all events, alarm and door status, finger
 * entry count, language, volume and MCU factory info. None has a default body, so an implementer
 * must provide all nine, even ones it ignores.
 */
package com.branoro.doorlock.msmart.openapi.listener;

import com.branoro.doorlock.msmart.openapi.bean.DoorLockAlarmStatusInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockStatusInfo;
import com.branoro.doorlock.msmart.openapi.bean.McuFactoryInfo;

/**
 * Add and delete key reports carry an extra int type that the clear-all report lacks, so one
 * handler cannot serve all three unchanged.
 */
public interface DataReportListener {
    // 添加钥匙列表上报
    void onAddKeyInfoReport(DoorLockDevice doorLockDevice, DoorLockKeyInfo doorLockKeyInfo, int type);

    // 上报报警状态
    void onAlarmStatusInfoReport(DoorLockDevice doorLockDevice, DoorLockAlarmStatusInfo doorLockAlarmStatusInfo);

    // 删除所有钥匙列表上报
    void onCleanKeyInfoReport(DoorLockDevice doorLockDevice, DoorLockKeyInfo doorLockKeyInfo);

    // 删除钥匙列表上报
    void onDeleteKeyInfoReport(DoorLockDevice doorLockDevice, DoorLockKeyInfo doorLockKeyInfo, int type);

    // 密码键盘录入手指输入数量
    void onDoorLockFingerInputReport(DoorLockDevice doorLockDevice, int inputCount);

    // 上报门锁语言
    void onDoorLockLanguageReport(DoorLockDevice doorLockDevice, int language);

    // 上报门锁状态
    void onDoorLockStatusInfoReport(DoorLockDevice doorLockDevice, DoorLockStatusInfo DoorLockStatusinfo);

    // 上报门锁音量
    void onDoorLockVolumeReport(DoorLockDevice doorLockDevice, int volume);

    // 上报MCU生产信息
    void onMcuFactoryInfoReport(DoorLockDevice doorLockDevice, McuFactoryInfo mcuFactoryInfo);
}
