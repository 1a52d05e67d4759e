/*
 * Holds a trading record list response: a status code, a message and a list of bill entries.
 */
package com.dorvelio.xqwk.bean

/**
 *  交易记录列表
 */
data class TradingRecordBean(
    val billlist: List<BilllistBean>,
    val code: Int,
    val msg: String
) {
    data class BilllistBean(
        val tradeId: String,
        val tradeType: Int,
        val duration: String,
        val payTime: String,
        val paidin: String
    )
}
