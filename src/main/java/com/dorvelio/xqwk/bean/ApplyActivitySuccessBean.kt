/*
 * Response to applying for an activity, with code, msg and an integer count.
 */
package com.dorvelio.xqwk.bean

data class ApplyActivitySuccessBean(
    val activityCount: Int,
    val code: Int,
    val msg: String
)
