package com.dorvelio.xqwk.bean

/**
 * 开门记录
 */
data class OpenDoorRecordBean(
        val code : Int,
        val msg : String,
        val open_record : List<OpenRecord>
)
