/*
 * Binds each banner bean to a recycle_home_new row: the image is loaded through Picasso with a
 * shared placeholder and error image when a URL is present, and the title and creation time are
 * set as text.
 */
package com.dorvelio.xqwk.ui.adapter.message

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.HomeMessageBean

/**
 * 信息列表
 */
class HomeMessageAdapter(val context: Context, datas: List<HomeMessageBean.BannerlistBean>) :
    BaseQuickAdapter<HomeMessageBean.BannerlistBean, BaseViewHolder>(
        R.layout.recycle_home_new,
        datas
    ) {

    override fun convert(helper: BaseViewHolder, item: HomeMessageBean.BannerlistBean?) {
        // The item is force-unwrapped, so a null entry throws; with an empty imageurl no load
        // starts, and a recycled row keeps the image it already shows.
        if (item!!.imageurl.isNotEmpty()) {
            Picasso.get().load(item.imageurl)
                .placeholder(R.mipmap.dw_empty_image)
                .error(R.mipmap.dw_empty_image).noFade()
                .into(helper.getView<View>(R.id.img_home_item) as ImageView)
        }
        helper.setText(R.id.tv_home_item1, item.title)?.setText(R.id.tv_home_item_time1, item.createtime)
    }

}
