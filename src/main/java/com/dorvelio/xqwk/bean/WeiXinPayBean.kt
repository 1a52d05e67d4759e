/*
 * Gson-mapped response holding a status code, message, order id and a nested block of signed
 * payment parameters.
 */
package com.dorvelio.xqwk.bean

import com.google.gson.annotations.SerializedName

data class WeiXinPayBean(
    val code: Int,
    val msg: String,
    val orderid: String,
    val payjsondata: PayjsondataBean
) {
    data class PayjsondataBean(
        val appid: String,
        val noncestr: String,
        @SerializedName("package")
        val pck: String,
        val partnerid: String,
        val prepayid: String,
        val sign: String,
        val timestamp: String
    )
}
