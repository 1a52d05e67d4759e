/*
 * Runs one bind, unbind or reset loop on an AsyncTask background thread, resending its command
 * every 600 ms while running stays true. Only the first BTTaskSource passed to execute is used.
 * stop clears running and cancels the task, ending the loop.
 */
package com.selravo.sigmeshlib.bluetooth.task

import android.os.AsyncTask
import com.selravo.sigmeshlib.bluetooth.bean.BTTaskSource
import com.selravo.sigmeshlib.bluetooth.constant.TaskAction
import com.selravo.sigmeshlib.model.controller.MeshController
import com.selravo.sigmeshlib.model.mesh.constant.GroupAction

/**
 * 蓝牙附带动作任务
 * 绑定/解绑、恢复出厂设置
 */
internal class BTTask : AsyncTask<BTTaskSource, Any, Unit>() {

    /** 蓝牙命令发送间隔 600ms */
    companion object {
        /**
         * Pause between repeated sends in every loop.
         */
        const val SLEEP_INTERVAL_MS = 600L
    }

    /** 是否执行 */
    private var running = false

    /**
     * Delegates to runTask; a null first source does nothing.
     */
    override fun doInBackground(vararg params: BTTaskSource?) {
        runTask(*params)
    }

    private fun bindLoop(group: Int) {
        var bindCount = 0
        while (running) {
            // Post-increment makes the first five passes (counts 0 through 4) send a plain
            // binding; e.g. with group 3, passes one to five call sendBinding(true, 0) and pass
            // six onward calls sendGroupAction(ADD, 3).
            if (bindCount++ < 5) {
                // 前5次不指定分组
                MeshController.getInstance().sendBinding(true, 0)
            } else {
                // 激活目标分组
                if (group != 0) {
                    MeshController.getInstance().sendGroupAction(GroupAction.ADD, group)
                } else {
                    MeshController.getInstance().sendBinding(true, 0)
                }
            }
            // running is rechecked only after this pause, so a stop can take up to 600 ms to end
            // the loop unless the interrupt from cancel(true) cuts the sleep short.
            Thread.sleep(SLEEP_INTERVAL_MS)
        }
    }

    private fun unbindLoop(group: Int) {
        while (running) {
            // Group 0 means unbind without a group; any other value removes the device from that
            // group.
            if (group == 0) {
                MeshController.getInstance().sendBinding(false, 0)
            } else {
                MeshController.getInstance().sendGroupAction(GroupAction.DELETE, group)
            }
            Thread.sleep(SLEEP_INTERVAL_MS)
        }
    }

    private fun resetLoop(group: Int) {
        // Resends the reset for the group until running is cleared.
        while (running) run {
            MeshController.getInstance().resetDevice(group)
            Thread.sleep(SLEEP_INTERVAL_MS)
        }
    }

    /**
     * 标记是否在运行
     */
    fun setRunning(value: Boolean) {
        // Setting false ends the current loop at its next check.
        running = value
    }

    fun runTask(vararg btTaskSource: BTTaskSource?) {
        val taskSource = btTaskSource[0]
        taskSource?.let {
            // Set true before entering the chosen loop, which then runs until stop or
            // setRunning(false).
            running = true
            when (taskSource.action) {
                TaskAction.BIND_DEVICE -> {
                    bindLoop(taskSource.group)
                }

                TaskAction.UNBIND_DEVICE -> {
                    unbindLoop(taskSource.group)
                }

                TaskAction.RESET_DEVICE -> {
                    resetLoop(taskSource.group)
                }
            }
        }
    }

    /**
     * 任务是否在进行中
     * @return true 进行中，false 未进行
     */
    fun isRunning(): Boolean = running

    /**
     * 终止任务
     */
    fun stop() {
        // Cleared first so the loop condition fails; cancel(true) also interrupts the background
        // thread.
        running = false
        cancel(true)
    }
}
