/*
 * Holds a user's contact and address details together with a list of cart groups to send as one
 * message.
 */
package com.dorvelio.xqwk.bean

data class SendMessageBean(
    var userid:String = "",

    var contact:String = "",//联系人

    var contact_number:  String = "", //	联系电话

    var address:  String= "",//	详细地址

    var shoppingcartlist: MutableList<ShoppingcartBean>) {

    /**
     * None of these fields has a default, so each group must supply all four values.
     */
    data class ShoppingcartBean(
        var delivery_type: Int,//	配送方式

        var delivery_time:  String,// 配送时间

        var goods_ids: MutableList<String>,// 购物车id组合

        var notes : String)
}
