/*
 * Response holding one string named alipay, a status code and a message.
 */
package com.dorvelio.xqwk.bean

data class ZiFuBaoPayBean(
    val alipay: String,
    val code: Int,
    val msg: String
)
