/*
 * Models a door-list response: a code and message, then one entry per village. Each entry holds
 * lists of village, unit and other doors, and every door carries uuid, name, location and uid
 * strings.
 */
package com.dorvelio.xqwk.bean

data class DoorMessageBean(
    val code: Int, val msg: String,
    val open_door_list: List<Open_door_listBean>
) {
    /**
     * other_door_info_list can be null, unlike the other two lists, and it reuses the unit door
     * type.
     */
    data class Open_door_listBean(
        val village_id: Int,
        val village_name: String,
        val village_door_info_list: List<Village_door_info_listBean>,
        val unit_door_info_list: List<Unit_door_info_listBean>,
        val other_door_info_list: List<Unit_door_info_listBean>?
    ) {
        data class Village_door_info_listBean(
            val uuid: String,
            val door_name: String,
            val location_id: String,
            val uid: String

        )

        data class Unit_door_info_listBean(
            val uuid: String,
            val door_name: String,
            val location_id: String,
            val uid: String

        )

    }
}
