/*
 * Models the response of a room device list query as immutable nested data classes: a code and msg
 * wrap a DataBean, which holds the device entries, each with its own config block. Every property
 * is a non-nullable val with no default, so each value must be supplied whenever an instance is
 * built.
 */
package com.dorvelio.xqwk.bean

// 获取房间门禁列表
data class LinephoneRoomDeviceBean(
        val code: Int,
        val `data`: DataBean,
        val msg: String
    ) {
        /**
         * Nothing here ties count to the size of devicelist, so the two can differ.
         */
        data class DataBean(
            val count: Int,
            val devicelist: List<DevicelistBean>
        ) {
            /**
             * Each device entry carries its identifiers, village and location, status fields, SIP
             * credentials and one smt_config block.
             */
            data class DevicelistBean(
                val uid: String,
                val uuid: String,
                val deviceid: String,
                val device_type: Int,
                val product_type: String,
                val network_type: Int,
                val villageid: Int,
                val village_name: String,
                val location_id: String,
                val location_name: String,
                val device_name: String,
                val create_time: String,
                val status: Int,
                val outline_time: String,
                val online_status: Int,
                val card_block: Int,
                val read_card_password: String,
                val sip_userid: String,
                val sip_passwd: String,
                val smt_config: Smt_configBean
            ) {
                /**
                 * The reco_distance and standard_value fields are strings, so any numeric use
                 * needs parsing by the caller.
                 */
                data class Smt_configBean(
                    val detection: Int,
                    val mask: Int,
                    val image_show: Int,
                    val display_name: Int,
                    val display_room: Int,
                    val visitor_config: Int,
                    val reco_distance: String,
                    val standard_value: String,
                    val relay_delay: Int
                )
            }
        }
    }
