/*
 * Names the Bluetooth adapter states, with NONE for phones lacking Bluetooth.
 */
package com.selravo.sigmeshlib.bluetooth.constant

/**
 * 蓝牙状态
 * msg: 给用户看的状态说明
 */
enum class RDBluetoothStatus(val msg: String) {
    NONE("设备不支持蓝牙"),
    STATE_OFF("蓝牙已关闭"),
    STATE_TURNING_OFF("蓝牙正在关闭"),
    STATE_ON("蓝牙已打开"),
    STATE_TURNING_ON("蓝牙正在打开")
}
