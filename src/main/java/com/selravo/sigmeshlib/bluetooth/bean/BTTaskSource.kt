package com.selravo.sigmeshlib.bluetooth.bean

import com.selravo.sigmeshlib.bluetooth.constant.TaskAction

/**
 * 蓝牙附带动作任务参数配置
 * @param action 绑定/解绑/恢复出厂设置
 * @param group 组
 */
internal data class BTTaskSource(var action: TaskAction, var group: Int)
