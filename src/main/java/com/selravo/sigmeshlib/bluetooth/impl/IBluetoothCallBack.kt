/*
 * Lets callers register objects for Bluetooth state callbacks and read the latest known state.
 */
package com.selravo.sigmeshlib.bluetooth.impl

import com.selravo.sigmeshlib.bluetooth.constant.RDBluetoothStatus

interface IBluetoothCallBack {
    fun register(obj: Any)
    fun unRegister(obj: Any)
    fun unRegisterAll()
    /** 获取当前蓝牙状态 */
    fun getBluetoothStatus(): RDBluetoothStatus
}
