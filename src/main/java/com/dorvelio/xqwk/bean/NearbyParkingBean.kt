package com.dorvelio.xqwk.bean

/**
 * 附近停车场响应数据类
 *
 * 字段说明：
 * - parkinglist: 附近停车场列表
 * - parkingname: 停车场名称
 * - remaincarnum: 剩余车位数量
 * - distance: 距离
 */
data class NearbyParkingBean(
    val `code`: Int,
    val msg: String,
    val parkinglist: List<ParkinglistBean>,

) {
    /**
     * remaincarnum and distance are strings, so parse them before comparing or doing arithmetic.
     */
    data class ParkinglistBean(
        val parkingname: String,
        val remaincarnum: String,
        val distance: String,

    )
}
