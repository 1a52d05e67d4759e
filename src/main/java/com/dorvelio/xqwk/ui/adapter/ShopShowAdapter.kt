/*
 * Shows a list of drawable resource ids as images, one rcycle_image row each.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R

class ShopShowAdapter(val context: Context, datas: List<Int>)
    : BaseQuickAdapter<Int, BaseViewHolder>(
    R.layout.rcycle_image,datas)  {
    override fun convert(helper: BaseViewHolder, item: Int?) {
        item?.let{
            // Each Int is used directly as the image resource for img_detail.
            helper.setImageResource(R.id.img_detail,item)

        }



    }
}
