/*
 * Describes one identification record for a user, room and mobile number, with its type, person
 * type, status, message and start and end times.
 */
package com.dorvelio.xqwk.bean

/**
 * Only userid is numeric. Every other field, including createtime and endtime, stays a String and
 * is never parsed here. All properties are non-null vals.
 */
data class IdentificationrecordBean(val id:String ,
                                    val userid:Int,
                                    val roomName:String,
                                    val mobile:String,
                                    val type:String,
                                    val person_type:String,
                                    val status: String,
                                    val message:String,
                                    val createtime:String,
                                    val endtime:String)
