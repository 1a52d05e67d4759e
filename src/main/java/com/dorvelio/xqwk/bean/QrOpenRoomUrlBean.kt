package com.dorvelio.xqwk.bean

/**
 *  @Description 二维码开锁链接
 */
data class QrOpenRoomUrlBean(
    val code:Int,
    val msg:String,
    val url:String
)
