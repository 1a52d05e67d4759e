/*
 * Holds a response made of a code, a message and a list of file records, each record carrying
 * device, timing, file and path fields as plain strings.
 */
package com.dorvelio.xqwk.bean

data class MonitorDevicePicBean(
    val code: String,
    val msg: String,
    val data: List<DataBean>
) {
    /**
     * Every field is a non-null String with no default, so numbers, flags and times stay as text
     * for callers to convert.
     */
    data class DataBean(
        val recType: String,
        val startTime: String,
        val endTime: String,
        val deviceSerial: String,
        val cameraNo: String,
        val localType: String,
        val channelType: String,
        val id: String,
        val fileId: String,
        val ownerId: String,
        val fileType: String,
        val fileName: String,
        val cloudType: String,
        val fileIndex: String,
        val fileSize: String,
        val locked: String,
        val createTime: String,
        val crypt: String,
        val keyChecksum: String,
        val videoLong: String,
        val coverPic: String,
        val downloadPath: String,
        val type: String
    )
}
