/*
 * Holds a response code, a message and one order id, with no logic.
 */
package com.dorvelio.xqwk.bean

data class OrderSuccessBean(
    val code: Int,
    val msg: String,
    val orderid: String
)
