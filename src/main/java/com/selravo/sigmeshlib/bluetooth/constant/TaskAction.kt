package com.selravo.sigmeshlib.bluetooth.constant

/**
 * 任务行为
 * BIND_DEVICE: 绑定设备
 * UNBIND_DEVICE: 解绑设备
 * RESET_DEVICE: 重置设备
 */
enum class TaskAction {
    /**
     * Each action selects one repeating loop in BTTask. The loop runs until the task is stopped.
     */
    BIND_DEVICE,
    UNBIND_DEVICE,
    RESET_DEVICE
}
