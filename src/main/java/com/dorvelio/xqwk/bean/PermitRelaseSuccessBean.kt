/*
 * Data class for a response carrying a code, a message and a permitid.
 */
package com.dorvelio.xqwk.bean

data class PermitRelaseSuccessBean(
    val code: Int,
    val msg: String,
    val permitid: String
)
