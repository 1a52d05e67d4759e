/*
 * Lowest level of the expandable bill list, level 0 with view type 1051, holding an item name,
 * numeric cost and fine, payable text and two display flags.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.bean.LivingPayBean

class LivingPay2Item(
    var itemName: String,
    var cost: Double,
    var fine: Double,
    var payable: String,
    var hand: Boolean,
    var bottom: Boolean
) : AbstractExpandableItem<LivingPayBean.BillhouseBean.MonthListBean.DetailBean>(),
    MultiItemEntity {
    override fun getItemType(): Int {
        return 1051
    }

    override fun getLevel(): Int {
        return 0
    }
}
