/*
 * Holds a coded response with its message and one room's id and name.
 */
package com.dorvelio.xqwk.bean

data class RoomLightBean (
    val code: Int,
    val msg: String,
    val roominfo: RoominfoBean
) {
    data class RoominfoBean (
        val roomid: Int,
        val room_name: String
    )
}
