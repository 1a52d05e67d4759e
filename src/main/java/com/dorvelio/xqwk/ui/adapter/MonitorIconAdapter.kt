/*
 * Fills a grid of monitoring camera channels, each with a thumbnail that Glide loads from picUrl
 * and a caption built from the channel name and number. The empty-image drawable shows while a
 * picture loads and whenever loading fails. A status of 0 appends an offline marker to the
 * caption.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.MonitorCamerListBean

class MonitorIconAdapter( val context: Context,datas: List<MonitorCamerListBean.DataBean>) :
        BaseQuickAdapter<MonitorCamerListBean.DataBean, BaseViewHolder>(R.layout.item_monitor_icon, datas) {
    override fun convert(helper: BaseViewHolder, item: MonitorCamerListBean.DataBean?) {
        if (item!=null){
            val options = RequestOptions()
                    .placeholder(com.dorvelio.xqwk.R.mipmap.dw_empty_image)
                    .error(com.dorvelio.xqwk.R.mipmap.dw_empty_image)
            val load = Glide.with(context)
                    .load(item?.picUrl).apply(options)
            // Loading into the view cancels any earlier Glide request on it, so a recycled cell
            // does not end up showing another channel's picture.
            load.into(helper.getView<ImageView>(R.id.item_grid_img)!!)
            // For example, channelName "Gate" with channelNo 3 and status 0 reads "Gate3(离线)", and
            // any other status drops the suffix.
            helper.setText(R.id.item_grid_name,if (item?.status==0){"${item?.channelName}${item.channelNo}(离线)"}else{"${item?.channelName}${item?.channelNo}"})
        }
    }

}
