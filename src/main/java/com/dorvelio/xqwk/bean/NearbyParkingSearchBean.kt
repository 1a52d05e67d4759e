package com.dorvelio.xqwk.bean

/**
 * 附近停车场搜索响应数据类
 *
 * 字段说明：
 * - parkingnamelist: 停车场搜索结果列表
 * - parkingname: 停车场名称
 * - lat: 纬度
 * - lng: 经度
 */
class NearbyParkingSearchBean(
    val `code`: Int,
    val msg: String,
    val parkingnamelist: List<ParkingnamelistBean>,
    ) {
    /**
     * lat and lng are strings; convert them to numbers before using them as coordinates.
     */
    data class ParkingnamelistBean(
        val parkingname: String,
        val lat: String,
        val lng: String,
    )
}
