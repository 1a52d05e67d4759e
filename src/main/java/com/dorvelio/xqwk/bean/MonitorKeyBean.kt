/*
 * Holds a response code, message and nested camera key, token and type.
 */
package com.dorvelio.xqwk.bean

data class MonitorKeyBean(val code: Int, val device_camera_appkey: Device_camera_appkeyBean, val msg: String) {
    data class Device_camera_appkeyBean(
        val app_key: String, val camera_token: String, val camera_type: Int
    )
}
