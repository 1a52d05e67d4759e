/*
 * Serializable response carrying a status code, a message and an optional block of room, guest,
 * content and device details.
 */
package com.dorvelio.xqwk.bean

data class XzingRQBean(val code:Int,
                       val data:DataBean?,
                       val msg:String)
    :java.io.Serializable{
    data class DataBean(val option:String,
                        val status:Int,
                        val roomName:String,
                        val guestName:String,
                        val guestNumber:Int,
                        val content:String,
                        val imageUrl:String,
                        val device_status:Int) : java.io.Serializable
}
