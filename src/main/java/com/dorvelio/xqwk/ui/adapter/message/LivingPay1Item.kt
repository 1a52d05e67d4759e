/*
 * Middle level of a three-level expandable bill list, level 1 with view type 1041, holding one
 * month's id, label, payable text and click flag, and expanding into LivingPay2Item children.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

class LivingPay1Item(var monthlyId: String, var monthly: String, var payable: String, var isclick: Boolean) :
    AbstractExpandableItem<LivingPay2Item>(), MultiItemEntity {
    override fun getItemType(): Int {
        return 1041
    }

    override fun getLevel(): Int {
        return 1
    }

}
