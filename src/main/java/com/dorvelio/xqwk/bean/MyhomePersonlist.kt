/*
 * Holds one person's entry for a house, with images, contact details and a status code.
 */
package com.dorvelio.xqwk.bean

/**
 * who_check defaults to "物业认证" only when a Kotlin caller omits it, and may also be null.
 */
data class MyhomePersonlist(
    val end_time: String,
    val house_name: String,
    val image_list: List<String>,
    val mobile: String,
    val persion_type: String,
    val status: Int,
    val who_check: String? = "物业认证",
    val uid: String,
    val user_name: String
)
