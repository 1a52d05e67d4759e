/*
 * Registers view types 1031 and 1041, each with its own row layout, for a list of multi-type
 * entries, and branches on the view type of each holder when a row is bound.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvelio.xqwk.R

class MyOrderPaidAdapter(val context: Context,datas:MutableList<MultiItemEntity>): BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas) {

    init {
        addItemType(1031,R.layout.rcy_shopping_order_centre)
        addItemType(1041,R.layout.rcy_paid_order)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when(helper.itemViewType){
            1031 ->{

            }
            1041 ->{

            }
        }
    }
}
