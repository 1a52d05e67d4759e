/*
 * Immutable holder for a response with a numeric code, a message and a payload of two car lists
 * plus a status string.
 */
package com.dorvelio.xqwk.bean

class PackingPaymentBean(
    val code: Int,
    val `data`: DataBean,
    val msg: String
) {
    data class DataBean(
        val certifiedlist: List<CertifiedlistBean>,
        val status: String,
        val templist: List<TemporaryCarBean>
    ) {
        /**
         * Every field, cost and duration included, is kept as a String.
         */
        data class CertifiedlistBean(
            val orderid: String,
            val carno: String,
            val cost: String,
            val duration: String,
            val intime: String,
            val parkingname: String
        )

        data class TemporaryCarBean(
            val id: String,
            val carno: String
        )
    }
}
