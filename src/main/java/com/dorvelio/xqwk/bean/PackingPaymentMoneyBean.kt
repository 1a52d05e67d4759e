/*
 * Immutable holder for a response whose payload carries one parking fee record, all of its fields
 * kept as strings.
 */
package com.dorvelio.xqwk.bean

class PackingPaymentMoneyBean(
    val code: Int,
    val `data`: DataBean,
    val msg: String
) {
    data class DataBean(
        val parkingfee: ParkingfeeBean
    ) {
        data class ParkingfeeBean(
            val orderid: String,
            val carno: String,
            val cost: String,
            val duration: String,
            val intime: String,
            val parkingname: String
        )
    }
}
