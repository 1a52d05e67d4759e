/*
 * Models a living-payment reply as a tree in which rooms hold months and months hold itemized
 * charges. Each level implements Serializable, because serializing the outer object also
 * serializes every nested value.
 */
package com.dorvelio.xqwk.bean

import java.io.Serializable

data class LivingPayBean(
    val billhouse: List<BillhouseBean>,
    val code: Int,
    val msg: String
) : Serializable {
    data class BillhouseBean(
        val roomName: String,
        val monthList: List<MonthListBean>
    ) : Serializable {
        /**
         * payable is a String but alreadyPay is a Double, so comparing them needs a conversion
         * first.
         */
        data class MonthListBean(
            val id:Int,
            val monthly: String,
            val payable: String,
            val alreadyPay: Double,
            val status: Int,
            val detail: List<DetailBean>
        ): Serializable {
            data class DetailBean(
                val itemName: String,
                val cost: Double,
                val fine: Double,
                val status: Int
            ): Serializable
        }
    }
}
