/*
 * Models a goods detail reply: a numeric code and message around one goods record, whose three
 * nested beans each pair an id with a name for the first, second and third category levels.
 */
package com.dorvelio.xqwk.bean

class GoodsMessageBean(
    val code: Int,
    val goodsinfo: GoodsinfoBean,
    val msg: String
) {
    /**
     * As a data class, its equality and copy cover every listed field, unlike the plain outer
     * wrapper class.
     */
    data class GoodsinfoBean(
        val goods_id: String,
        val title: String,
        val introduce: String,
        val cost_original: Int,
        val cost_discounts: Int,
        val brand: String,
        val images: List<String>,
        val goods_sum: Int,
        val invoice: Int, val auto_publish: Int, val status_publish: Int,
        val detail: String, val createtime: String,
        val category_first_id: Category_first_idBean,
        val category_second_id: Category_second_idBean,
        val category_three_id: Category_three_idBean
    ) {
        data class Category_first_idBean(val first_id: String, val first_name: String)
        data class Category_second_idBean(val second_id: String, val second_name: String)
        data class Category_three_idBean(val three_id: String, val three_name: String)
    }
}
