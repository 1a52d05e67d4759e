/*
 * Order-list entry with view type 1051 holding one shopping-cart entry plus a time string that
 * starts empty.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.bean.ShoppingCartBean

class OrderBottomMutableItem : MultiItemEntity {

    var selectTiem: String = ""//生成订单的时间

    /**
     * Lateinit, so reading it before it is assigned throws.
     */
    lateinit var bottomMessage: ShoppingCartBean.ShoppingcartlistBean

    override fun getItemType(): Int {
        return 1051
    }
}
