/*
 * Immutable data classes nest one PageBean and a list of DataBean entries beside code and msg
 * strings.
 */
package com.dorvelio.xqwk.bean

data class MonitorDeviceListBean(
    val page: PageBean,
    val data: List<DataBean>,
    val code: String,
    val msg: String
) {

    data class PageBean(
        val total: Int,
        val page: Int,
        val size: Int
    )

    /**
     * No range or format is checked for status, defence or any string field.
     */
    data class DataBean(
        val deviceSerial: String,
        val deviceName: String,
        val status: Int,
        val deviceType: String,
        val deviceVersion: String,
        val defence: Int
    )
}
