/*
 * Describes one entry in the open_record list of OpenDoorRecordBean.
 */
package com.dorvelio.xqwk.bean

data class OpenRecord(
        val device_name: String,  //设备名称
        val open_time: String,   //开门时间
        val open_type: Int     //开门类型（1：人脸；2：IC；3：二维码；4：蓝牙；5：APP；6：内部微信小程序；7：其它微信小程序；8：NB）
)
