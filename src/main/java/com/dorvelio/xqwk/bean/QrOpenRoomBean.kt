/*
 * Holds one response's code, message and list of room entries, each entry nested below.
 */
package com.dorvelio.xqwk.bean

/**
 *  @Description 二维码开锁房间
 */
data class QrOpenRoomBean(
    val code: Int,
    val msg: String,
    val mylocklist: List<MylocklistBean>
) {
    /**
     * One room entry: building, floor and room numbers, plus uid, mobile and lock_name as strings.
     */
    data class MylocklistBean(
        val uid: String,
        val buildNo: String,
        val floorNo: String,
        val roomNo: String,
        val mobile: String,
        val lock_name: String
    )
}
