/*
 * Public contract for sending mesh commands: setting the source address, starting bind, unbind or
 * reset for a group, stopping the current task, and one-off light, GPIO, scene and countdown
 * commands. Group and scene ids are plain ints passed through to the implementation.
 */
package com.selravo.sigmeshlib.bluetooth.impl

import com.selravo.sigmeshlib.bluetooth.constant.CountDownEvent

interface IBTSend {

    /** 设置_源地址 */
    fun setSrcAddress(src: Int)

    /** 绑定目标设备 */
    fun bindDevice(group: Int)

    /** 终止当前任务 */
    fun cancel()

    /** 重置目标设备 */
    fun resetDevice(group: Int)

    /** 解绑目标设备 */
    fun unBindDevice(group: Int)

    /** 下发控制命令 - 调光 */
    fun controlBrightness(brightness: Int, group: Int)

    /** 下发控制命令 - 调色温 */
    fun controlColorTemperature(colorTemp: Int, group: Int)

    /** 下发控制命令 - 开关灯 */
    fun controlPower(isOn: Boolean, group: Int)

    /** 下发控制命令 - GPIO */
    fun controlGPIO(isOn: Boolean, group: Int)

    /** 加场景 */
    fun addScene(sceneId: Int, group: Int)

    /** 减场景 */
    fun deleteScene(sceneId: Int)

    /** 使用场景 */
    fun controlScene(sceneId: Int)

    /** 与分组倒计时 */
    fun addCountDownWithGroup(group: Int, event: CountDownEvent, time: Int)

    /** 与场景倒计时 */
    fun addCountDownWithScene(sceneId: Int, time: Int)
}
