/*
 * Sends mesh commands through the MeshController singleton, either once or as a repeating
 * background loop. Bind, unbind and reset each start a fresh BTTask that keeps resending its
 * command until stopped, and the single slot in taskHolder ensures only one such loop is tracked
 * at a time. Every other command first calls cancel, so any loop stops before the one-off command
 * goes out.
 */
package com.selravo.sigmeshlib.bluetooth.impl

import com.selravo.sigmeshlib.bluetooth.bean.BTTaskSource
import com.selravo.sigmeshlib.bluetooth.constant.CountDownEvent
import com.selravo.sigmeshlib.bluetooth.constant.TaskAction
import com.selravo.sigmeshlib.bluetooth.task.BTTask
import com.selravo.sigmeshlib.model.controller.MeshController
import com.selravo.sigmeshlib.model.mesh.constant.CountDownType
import com.selravo.sigmeshlib.model.mesh.constant.SceneAction

internal class BTSendImpl: IBTSend {

    /** GPIO配置 */
    companion object {
        /**
         * Pin number handed to setGpio by controlGPIO for every GPIO command.
         */
        const val GPIO_PIN = 0x16
    }

    /**
     * One-element slot for the current loop task; null when none, and written only by renewTask
     * and cancel.
     */
    val taskHolder = arrayOfNulls<BTTask>(1)

    /**
     * 关闭旧的蓝牙任务，替换为新任务
     */
    private fun renewTask(): BTTask {
        // The old loop is stopped first so its repeated commands do not keep interleaving with the
        // new task's commands.
        if (taskHolder[0] != null) {
            taskHolder[0]!!.stop()
        }
        taskHolder[0] = BTTask()
        return taskHolder[0]!!
    }

    override fun setSrcAddress(src: Int) {
        var srcAddr = src
        // Clamps into 1..65535, e.g. 0 becomes 1 and 70000 becomes 65535.
        srcAddr = if (srcAddr < 1) 1 else srcAddr
        srcAddr = if (srcAddr > 65535) 65535 else srcAddr
        MeshController.getInstance().setSrcAddress(srcAddr)
    }

    override fun bindDevice(group: Int) {
        // A new task is needed on every call because an AsyncTask instance can be executed only
        // once.
        renewTask().execute(BTTaskSource(TaskAction.BIND_DEVICE, group))
    }

    override fun cancel() {
        if (taskHolder[0] != null) {
            taskHolder[0]!!.stop()
            taskHolder[0] = null
        }
    }

    override fun resetDevice(group: Int) {
        renewTask().execute(BTTaskSource(TaskAction.RESET_DEVICE, group))
    }

    override fun unBindDevice(group: Int) {
        renewTask().execute(BTTaskSource(TaskAction.UNBIND_DEVICE, group))
    }

    override fun controlBrightness(brightness: Int, group: Int) {
        // Stops any running bind/unbind/reset loop so it does not keep sending alongside this
        // command.
        cancel()
        MeshController.getInstance().setBrightness(brightness, group)
    }

    override fun controlColorTemperature(colorTemp: Int, group: Int) {
        cancel()
        MeshController.getInstance().setColorTemperature(colorTemp, group)
    }

    override fun controlPower(isOn: Boolean, group: Int) {
        cancel()
        MeshController.getInstance().setPower(isOn, group)
    }

    override fun controlGPIO(isOn: Boolean, group: Int) {
        cancel()
        // The flag is inverted before sending: isOn = true passes false to setGpio.
        MeshController.getInstance().setGpio(GPIO_PIN, !isOn, group)
    }

    override fun addScene(sceneId: Int, group: Int) {
        cancel()
        MeshController.getInstance().sendSceneActionToGroup(SceneAction.SET, sceneId, group)
    }

    override fun deleteScene(sceneId: Int) {
        cancel()
        MeshController.getInstance().sendSceneAction(SceneAction.DELETE, sceneId)
    }

    override fun controlScene(sceneId: Int) {
        cancel()
        MeshController.getInstance().sendSceneAction(SceneAction.LOAD, sceneId)
    }

    override fun addCountDownWithGroup(group: Int, event: CountDownEvent, time: Int) {
        cancel()
        // One-to-one mapping from the public event enum to the mesh countdown type.
        val eventType = when(event){
            CountDownEvent.REVERSE -> CountDownType.REVERSE
            CountDownEvent.ON -> CountDownType.ON
            CountDownEvent.OFF -> CountDownType.OFF
        }
        MeshController.getInstance().addGroupCountDown(eventType, time, group)
    }

    override fun addCountDownWithScene(sceneId: Int, time: Int) {
        cancel()
        // The scene id is attached to LOAD_SCENE through setSceneId before the countdown is sent.
        MeshController.getInstance().addSceneCountDown(CountDownType.LOAD_SCENE.setSceneId(sceneId), time)
    }
}
