/*
 * Models a capture reply, whose data carries only the picture URL.
 */
package com.dorvelio.xqwk.bean

data class MonitorCatchBean(
    val `data`: DataBean,
    val code: String,
    val msg: String
) {
    data class DataBean(
        val picUrl: String
    )
}
