/*
 * Models the camera-list reply: a code and message string, paging totals, and a list of channel
 * entries.
 */
package com.dorvelio.xqwk.bean

data class MonitorCamerListBean(
    val page: PageBean,
    val `data`: List<DataBean>,
    val code: String,
    val msg: String
) {
    data class PageBean(
        val total: Int,
        val page: Int,
        val size: Int
    )

    /**
     * Describes one channel of a device, keyed by device serial plus channel number.
     */
    data class DataBean(
        val deviceSerial: String,
        val channelNo: Int,
        val channelName: String,
        val status: Int,
        val isShared: String,
        val picUrl: String,
        val isEncrypt: Int,
        val videoLevel: Int,
        val permission: Int
    )
}
