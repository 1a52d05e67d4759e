/*
 * Holds a response listing applicants to an activity: code and msg, a count kept as a string, and
 * one entry per applicant.
 */
package com.dorvelio.xqwk.bean

data class AddActivityListBean(
    val code: Int,
    val msg: String,
    val applycount: String,
    val joinlist: List<JoinlistBean>
) {
    data class JoinlistBean(
        val apply_name: String,
        val apply_mobile: String,
        val mystatus_revert: String,
        val apply_icon: String,
        val apply_address: String,
        val apply_notes: String,
        val apply_createtime: String
    )
}
