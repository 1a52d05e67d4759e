/*
 * Holds one trading record's detail response; Gson fills payDetail from the JSON key "PayDetail"
 * because of SerializedName.
 */
package com.dorvelio.xqwk.bean

import com.google.gson.annotations.SerializedName

/**
 *  交易记录详情
 */
data class TradingRecordDetailBean(
    @SerializedName("PayDetail") val payDetail: PayDetailBean,
    val code: Int,
    val msg: String
) {
    /**
     * tradeType is a String here, while the list entry declares it as Int.
     */
    data class PayDetailBean(
        val tradeId: String,
        val tradeType: String,
        val parkingName: String,
        val duration: String,
        val months: String,
        val indate: String,
        val payTime: String,
        val dues: String,
        val carno: String,
        val discounts: String,
        val paidin: String
    )
}
