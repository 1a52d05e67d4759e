/*
 * Immutable data class that puts _revert fields and _revert_2 fields into one flat object of eight
 * properties.
 */
package com.dorvelio.xqwk.bean

data class RevertAdapterBean(
        val mystatus_revert:Int,
        val status:Int,
        val nick_revert :String,
        val uid_revert_2 :String,
        val nick_revert_2:String,
        val user_icon_revert_2:String,
        val content_revert_2:String,
        val createtime_revert_2:String
)
