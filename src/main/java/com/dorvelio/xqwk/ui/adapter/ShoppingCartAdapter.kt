/*
 * Binds each cart goods entry to the rcy_shopping_cart row. It loads the first image with Picasso
 * when one exists, then fills the title, the original cost behind a ￥ sign, the count and the
 * check state. It registers the quantity-down, quantity-up, checkbox and count views as child
 * clicks, so the hosting screen handles them through the adapter's child-click callback.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.ShoppingCartBean

/**
 * 购物车适配器
 */
class ShoppingCartAdapter(val context: Context, datas: List<ShoppingCartBean.ShoppingcartlistBean.Goods_infoBean>) : BaseQuickAdapter<ShoppingCartBean.ShoppingcartlistBean.Goods_infoBean, BaseViewHolder>(R.layout.rcy_shopping_cart, datas) {

    override fun convert(helper: BaseViewHolder, item: ShoppingCartBean.ShoppingcartlistBean.Goods_infoBean?) {
        item?.apply {
            // Only the first image is used; with an empty list no load is issued and the ImageView
            // is left as it was.
            if (!images.isEmpty()) {
                Picasso.get()
                        .load(images[0])
                        .placeholder(R.mipmap.dw_empty_image)
                        .error(R.mipmap.dw_empty_image)
                        .noFade()
                        .into(helper.getView(R.id.img_item_shop) as ImageView)
            }
            // The checkbox is set from isclick on every bind, so a toggle survives rebinding only
            // if the click handler also updates isclick.
            helper.setText(R.id.tv_shop_title, title)
                    ?.setText(R.id.tv_shop_cost, "￥" + cost_original)
                    ?.setText(R.id.tv_shop_numbers, goods_count)
                    ?.setChecked(R.id.checkbox_shopping_item, isclick)
                    ?.addOnClickListener(R.id.tv_shop_number_down)
                    ?.addOnClickListener(R.id.tv_shop_number_top)
                    ?.addOnClickListener(R.id.checkbox_shopping_item)
                    ?.addOnClickListener(R.id.tv_shop_numbers)
        }
    }
}
