/*
 * Holds a nested, read-only order listing: one response carries a list of orders, each order
 * carries per-shop child entries, and each child entry carries its goods lines. The types have no
 * logic of their own, and every property is a val, so values are set only through the constructor
 * and instances compare by these values.
 */
package com.dorvelio.xqwk.bean

data class OrderMessageBean(
    val code: Int,
    val count: Int,
    val msg: String,
    val orderlist: List<OrderlistBean>
) {
    data class OrderlistBean(
        val orderid: String,
        val status_pay: Int,
        val cost_sum: Int,
        val create_time: String,
        val goods_order_info: List<Goods_order_infoBean>
    ) {
        data class Goods_order_infoBean(
            val orderid_child: String,
            val shopid: Int,
            val shop_name: String,
            val send_begintime: String,
            val send_endtime: String,
            val delivery_type: Int,
            val contact: String,
            val contact_number: String,
            val address: String,
            val notes: String,
            val comment: String,
            val status_pay: Int,
            val status_send: Int,
            val cost_child_sum: Int,
            val create_time: String,
            val goods_detail: List<Goods_detailBean>,
            val count_goods: Int
        ) {
            /**
             * Innermost level of the nesting: one goods line within a child entry.
             */
            data class Goods_detailBean(
                val goods_id: String,
                val title: String,
                val goods_count: Int,
                val goods_price: Int,
                val cost_goods_sum: Int
            )
        }
    }
}
