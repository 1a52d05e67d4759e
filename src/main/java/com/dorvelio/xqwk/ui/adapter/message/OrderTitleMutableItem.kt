/*
 * Order-list entry with view type 1031 wrapping one shopping-cart entry, which throws if read
 * before it is assigned.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.bean.ShoppingCartBean

class OrderTitleMutableItem : MultiItemEntity {

    lateinit var titleMessage: ShoppingCartBean.ShoppingcartlistBean

    override fun getItemType(): Int {
        return 1031
    }

}
