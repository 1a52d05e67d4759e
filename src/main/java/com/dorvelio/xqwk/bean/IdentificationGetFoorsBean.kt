/*
 * Holds one floor by name with its rooms.
 */
package com.dorvelio.xqwk.bean

data class IdentificationGetFoorsBean(
    val floorName: String,
    val rooms: List<RoomsBean>
) {
    /**
     * Each room is keyed by unit code, room id and room name.
     */
    data class RoomsBean(
        val unitCode: String,
        val roomid: String,
        val roomName: String
    )
}
