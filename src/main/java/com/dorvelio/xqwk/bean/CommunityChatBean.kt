/*
 * Holds a response made of a status code, a message and a list of PublishBean posts. Java
 * serialization of the outer object also needs each nested PublishBean to be Serializable.
 */
package com.dorvelio.xqwk.bean

import java.io.Serializable

/**
 * 广场页聊天列表
 */
data class CommunityChatBean(
    val code: Int, val msg: String, val publish: List<PublishBean>
) : Serializable {
    /**
     * One post entry. Only praises_count, praise_status and revert_count are var, so they can
     * change in place, and every other field is fixed at construction.
     */
    data class PublishBean(
        val uid: String, val community_type: Int, val title: String, val photo: List<String>,
        val content: String, val nick: String, val user_icon: String, val user_address: String,
        var praises_count: Int, var praise_status: Int, var revert_count: Int, val createtime: String,
        val revert_nick: String, val revert_icon: String, val revert_content: String,
        val revert_createtime: String, val my_icon: String, val my_status: Int,
        val price: Float, val maxact: Int, val ativity_count: Int, val aningdegree: Int,
        val addressact: String, val linkname: String, val linknumber: String,
        val deadline: String, val starttime: String, val endingtime: String
    ) : Serializable
}
