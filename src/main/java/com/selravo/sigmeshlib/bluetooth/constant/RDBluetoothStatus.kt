package com.selravo.sigmeshlib.bluetooth.constant

/**
 * The phone's Bluetooth state as the light screens show it.
 */
enum class RDBluetoothStatus(val msg: String) {
    NONE("设备不支持蓝牙"),
    STATE_OFF("蓝牙已关闭"),
    STATE_TURNING_OFF("蓝牙正在关闭"),
    STATE_ON("蓝牙已开启"),
    STATE_TURNING_ON("蓝牙正在开启")
}
