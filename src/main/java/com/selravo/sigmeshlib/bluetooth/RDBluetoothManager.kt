/*
 * Serves as the entry point for Bluetooth status and listener registration. The status query and
 * the three registration calls forward to a BluetoothCallBackImpl built from the application, and
 * constructing the manager also prepares the adapter through LeBluetooth.
 */
package com.selravo.sigmeshlib.bluetooth

import android.app.Application
import com.selravo.sigmeshlib.bluetooth.constant.RDBluetoothStatus
import com.selravo.sigmeshlib.bluetooth.impl.BluetoothCallBackImpl
import com.selravo.sigmeshlib.bluetooth.impl.IBluetoothCallBack
import com.selravo.sigmeshlib.model.LeBluetooth

/**
 * 蓝牙管理入口
 */
class RDBluetoothManager(application: Application) : IBluetoothCallBack{

    private val callBack: IBluetoothCallBack = BluetoothCallBackImpl(application)

    /**
     * Runs on every construction, so each new manager repeats the adapter call with the
     * application context.
     */
    init {
        //蓝牙初始化在这一步启动
        LeBluetooth.getInstance().getBlueAdapter(application.applicationContext)
    }

    override fun getBluetoothStatus(): RDBluetoothStatus {
        return callBack.getBluetoothStatus()
    }

    override fun register(obj: Any){
        callBack.register(obj)
    }

    override fun unRegister(obj: Any){
        callBack.unRegister(obj)
    }

    override fun unRegisterAll() {
        callBack.unRegisterAll()
    }

    companion object {

        @Volatile private var instance: RDBluetoothManager? = null

        @JvmStatic fun getInstance(application: Application): RDBluetoothManager {
            // Once an instance is cached, later calls return it and ignore their application
            // argument.
            return instance ?: synchronized(this){
                RDBluetoothManager(application).also { instance = it }
            }
        }

    }
}
