/*
 * Holds a coded response with its message, a source_id and a list of room ids and names.
 */
package com.dorvelio.xqwk.bean

data class RoomLightListBean (
    val code: Int,
    val msg: String,
    val roominfo_list: List<Roominfo_listBean>,
    val source_id: Int
) {
    data class Roominfo_listBean (
        val roomid: Int,
        val room_name: String
    )
}
