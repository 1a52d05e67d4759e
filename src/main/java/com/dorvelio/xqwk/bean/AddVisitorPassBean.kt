/*
 * Response carrying code and msg plus a passport id and its password.
 */
package com.dorvelio.xqwk.bean

data class AddVisitorPassBean(
    val code: Int,
    val msg: String,
    val passportid: String,
    val passwd: String
)
