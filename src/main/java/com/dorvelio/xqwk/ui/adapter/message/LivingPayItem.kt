/*
 * Top level of the expandable bill list, holding a room name at level 2 with view type 1031 and
 * expanding into LivingPay1Item months.
 */
package com.dorvelio.xqwk.ui.adapter.message

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

class LivingPayItem(var roomName: String) : AbstractExpandableItem<LivingPay1Item>(), MultiItemEntity {
    override fun getItemType(): Int {
        return 1031
    }

    override fun getLevel(): Int {
        return 2
    }

}
