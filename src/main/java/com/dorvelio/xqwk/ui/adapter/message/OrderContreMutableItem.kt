/*
 * Order-list entry with view type 1041 wrapping one goods info bean taken from a shopping-cart
 * entry.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.bean.ShoppingCartBean

/**
 * 设置多item
 */
class OrderContreMutableItem : MultiItemEntity {

    lateinit var centerMessage: ShoppingCartBean.ShoppingcartlistBean.Goods_infoBean

    override fun getItemType(): Int {
        return 1041
    }
}
