/*
 * Builds a three-level expandable list of living-cost bills: a room header row, a month row that
 * expands or collapses its children, and a line-item row showing cost, fine and payable amount.
 * The init block maps each row code (1031, 1041, 1051) to a layout, and convert switches on the
 * holder's view type and casts the item to the matching entity class. Each entity must therefore
 * report the same item type as the layout it is meant for. On month rows, a click anywhere on the
 * row expands or collapses the group, while the select icon is passed to the host as a child
 * click.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.SpannableStringUtils

class LivingPayFirstAdapter(context: Context, datas: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas) {

    var TYPE_LEVEL_0 = 0
    var TYPE_LEVEL_1 = 1
    var TYPE_PERSON = 2

    init {
        // These codes must equal the itemType returned by the entities, or the base adapter finds
        // no layout for the row.
        addItemType(1031, R.layout.item_head_living_pay)
        addItemType(1041, R.layout.item_living2)
        addItemType(1051, R.layout.item_living3)

    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            1031 -> {
                val itemLiving1 = item as com.dorvelio.xqwk.ui.adapter.message.LivingPayItem
                helper.setText(R.id.item_Living_roomNames, itemLiving1.roomName)
            }
            1041 -> {
                val itemLiving2 = item as com.dorvelio.xqwk.ui.adapter.message.LivingPay1Item
                val resId = if (itemLiving2.isclick){
                    com.dorvelio.xqwk.R.mipmap.dw_select_green_true
                }else{
                    com.dorvelio.xqwk.R.mipmap.dw_select_green_false
                }

                var month = ""
                var year = ""
                // monthly is read as yyyyMM, e.g. "202403" gives year "2024" and month "03", shown
                // as "2024-03"; any other length leaves both empty and the row reads "-".
                if (itemLiving2.monthly.length==6){
                    year = itemLiving2.monthly.substring(0,4)
                    month = itemLiving2.monthly.substring(4,6)
                }
                // The arrow points down while the group is expanded and right while it is
                // collapsed.
                val resId1 = if (itemLiving2.isExpanded) {
                    R.drawable.dw_down_hui
                }else{
                    R.drawable.dw_turn_right
                }
                helper.setText(R.id.tv_living_item_month, "$year-$month")
                        .setImageResource(R.id.img_item_living_chonse,resId)
                        .addOnClickListener(R.id.img_item_living_chonse)
                        .setImageResource(R.id.img_item_living, resId1)
                        // Each bind sets a fresh listener that replaces the old one, so the
                        // closure always holds the item currently bound to this row.
                        helper.itemView.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(view: View?) {
                                // The position is read at click time, not bind time, because
                                // expanding or collapsing other groups shifts the rows below them.
                                val adapterPositions = helper.adapterPosition
                                Logger.e("第二级的pos"+adapterPositions.toString())
                                if (itemLiving2.isExpanded) {
                                    // false turns off the animation; the base adapter removes or
                                    // inserts this entity's children after the position and flips
                                    // its expanded state.
                                    collapse(adapterPositions, false)
                                } else {
                                    expand(adapterPositions, false)
                                }
                            }
                        })

            }
            1051 -> {
                val itemLiving3= item as com.dorvelio.xqwk.ui.adapter.message.LivingPay2Item
                // The label keeps the normal colour and the appended payable amount is drawn in
                // red.
                val build = SpannableStringUtils.getBuilder("应缴纳费用（元）：").setForegroundColor(mContext.resources.getColor(R.color.color_original))
                        .append(itemLiving3.payable)
                        .setForegroundColor(mContext.resources.getColor(R.color.coolor_red_rde))
                helper.setText(R.id.tv_item_living_itemName,itemLiving3.itemName)
                        .setText(R.id.tv_item_living_cost,itemLiving3.cost.toString())
                        .setText(R.id.tv_item_living_fine,itemLiving3.fine.toString())
                        .setText(R.id.tv_item_living_bottom,build.create())
                        .setGone(R.id.line_item,itemLiving3.hand)
                        .setGone(R.id.tv_item_living_bottom,itemLiving3.bottom)
            }
        }

    }

}
