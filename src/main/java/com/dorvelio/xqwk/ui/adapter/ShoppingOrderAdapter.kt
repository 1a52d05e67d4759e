/*
 * Renders the order-confirmation list from one flat list of MultiItemEntity rows in three shapes:
 * a shop title row (1031), a goods row (1041) and a bottom delivery row (1051). The type picks the
 * layout registered in init and the branch in convert. Each branch casts the item to its matching
 * message class, so a type value and its class must stay paired. The bottom row gives its two
 * radio buttons nested listeners that hide or show the delivery-time block in the same holder. It
 * also exposes several child views as clicks for the host screen.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.adapter.message.OrderBottomMutableItem
import com.dorvelio.xqwk.ui.adapter.message.OrderContreMutableItem
import com.dorvelio.xqwk.ui.adapter.message.OrderTitleMutableItem

/**
 *生成订单的适配器
 */
class ShoppingOrderAdapter(val context: Context, datas: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas) {


    init {
        // 每种 item 类型对应的布局
        addItemType(1031, R.layout.rcy_shopping_order_title)
        addItemType(1041, R.layout.rcy_shopping_order_centre)
        addItemType(1051, R.layout.rcy_shopping_order_bottom)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        // The holder's view type is used here; it matches the item's type because the layout was
        // chosen from that value.
        when (helper.itemViewType) {
            1031 -> {
                helper.setText(R.id.tv_shop_name, (item as OrderTitleMutableItem).titleMessage.shop_name)
            }
            1041 -> {
                // Acts as a smart cast for the rest of the branch; an item of another class throws
                // ClassCastException here.
                item as OrderContreMutableItem
                if (!item.centerMessage.images.isEmpty()) {
                    Picasso.get()
                            .load(item.centerMessage.images[0])
                            .placeholder(R.mipmap.dw_empty_image)
                            .error(R.mipmap.dw_empty_image)
                            .noFade()
                            .into(helper.getView(R.id.img_item_shop_order) as ImageView)
                }
                helper.setText(R.id.tv_shop_order_title, item.centerMessage.title)
                        .setText(R.id.tv_shop_order_cost, "￥ " + item.centerMessage.cost_original)
                        .setText(R.id.tv_shop_order_number, "*" + item.centerMessage.goods_count)
            }
            1051 -> {
                item as OrderBottomMutableItem
                val delivery: String
                val deliverys: Boolean
                // In this library, setGone with true leaves the view visible. So delivery_type 1
                // shows radio_order_btn under the plain label, and any other value hides it and
                // adds the no-home-delivery note.
                if (item.bottomMessage.delivery_type == 1) {
                    delivery = "配送方式"
                    deliverys = true
                } else {
                    delivery = "配送方式（不支持送货上门）"
                    deliverys = false
                }
                helper.setText(R.id.tv_order_send_type, delivery)
                        .setText(R.id.tv_order_time_message, item.selectTiem)
                        .setGone(R.id.radio_order_btn, deliverys)
                        .addOnClickListener(R.id.line_order_time)
                        .addOnClickListener(R.id.radio_order_btn)
                        .addOnClickListener(R.id.radio_order_btn_two)
                (helper.getView(R.id.radio_order_btn) as RadioButton).setOnCheckedChangeListener(OrderTimeHideListener(helper))
                (helper.getView(R.id.radio_order_btn_two) as RadioButton).setOnCheckedChangeListener(OrderTimeShowListener(helper))
            }
        }
    }

    /**
     * 及时送达隐藏时间代码
     */
    class OrderTimeHideListener(holder: BaseViewHolder?) : CompoundButton.OnCheckedChangeListener {
        private val holder = holder
        /**
         * Only reacts when the button becomes checked; when it is unchecked because the other
         * button was chosen, that button's listener sets the visibility.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) (holder?.getView(R.id.line_order_time_show) as LinearLayout).visibility = View.GONE
        }
    }

    /**
     *显示时间代码
     */
    class OrderTimeShowListener(holder: BaseViewHolder?) : CompoundButton.OnCheckedChangeListener {
        private val holder = holder
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Counterpart of the hide listener: checking the second radio button makes the
            // delivery-time block visible again.
            if (isChecked) (holder?.getView(R.id.line_order_time_show) as LinearLayout).visibility = View.VISIBLE
        }
    }

}
