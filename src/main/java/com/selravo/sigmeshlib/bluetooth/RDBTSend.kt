/*
 * Serves as the process-wide entry point for sending control commands. Each overridden IBTSend
 * call is passed unchanged to one BTSendImpl held in delegate, so all behavior, checks and
 * threading come from that implementation. Callers normally reach the shared object through
 * getInstance, but the public constructor also allows separate instances, each with its own
 * delegate.
 */
package com.selravo.sigmeshlib.bluetooth

import com.selravo.sigmeshlib.bluetooth.constant.CountDownEvent
import com.selravo.sigmeshlib.bluetooth.impl.BTSendImpl
import com.selravo.sigmeshlib.bluetooth.impl.IBTSend

/**
 * 控制命令入口
 */
class RDBTSend : IBTSend {

    /**
     * Created once per RDBTSend and never replaced, so every forwarded call on one instance
     * reaches the same implementation object.
     */
    private val delegate: IBTSend = BTSendImpl()

    override fun addCountDownWithGroup(group: Int, event: CountDownEvent, time: Int) {
        delegate.addCountDownWithGroup(group, event, time)
    }

    override fun addCountDownWithScene(sceneId: Int, time: Int) {
        delegate.addCountDownWithScene(sceneId, time)
    }

    override fun addScene(sceneId: Int, group: Int) {
        delegate.addScene(sceneId, group)
    }

    override fun bindDevice(group: Int) {
        delegate.bindDevice(group)
    }

    override fun cancel() {
        delegate.cancel()
    }

    override fun controlBrightness(brightness: Int, group: Int) {
        delegate.controlBrightness(brightness, group)
    }

    override fun controlColorTemperature(colorTemp: Int, group: Int) {
        delegate.controlColorTemperature(colorTemp, group)
    }

    override fun controlGPIO(isOn: Boolean, group: Int) {
        delegate.controlGPIO(isOn, group)
    }

    override fun controlPower(isOn: Boolean, group: Int) {
        delegate.controlPower(isOn, group)
    }

    override fun controlScene(sceneId: Int) {
        delegate.controlScene(sceneId)
    }

    override fun deleteScene(sceneId: Int) {
        delegate.deleteScene(sceneId)
    }

    override fun resetDevice(group: Int) {
        delegate.resetDevice(group)
    }

    override fun setSrcAddress(src: Int) {
        delegate.setSrcAddress(src)
    }

    override fun unBindDevice(group: Int) {
        delegate.unBindDevice(group)
    }

    companion object {

        @Volatile private var instance: RDBTSend? = null

        @JvmStatic fun getInstance(): RDBTSend{
            // Returns the cached instance when it is set; otherwise it builds one while holding
            // the companion's lock and stores it before returning it.
            return instance?:synchronized(this){
                RDBTSend().apply{ instance = this }
            }
        }
    }

}
