/*
 * Serializable room entry whose defaulted fields allow a no-argument constructor; only isLight can
 * change.
 */
package com.dorvelio.xqwk.bean

import java.io.Serializable

data class RoomLightList(
    val roomid: Int =0,
    val room_name: String = "",
    var isLight:Boolean = false //是否亮灯
) : Serializable
