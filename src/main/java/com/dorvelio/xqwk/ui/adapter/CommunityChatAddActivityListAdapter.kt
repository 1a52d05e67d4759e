/*
 * Renders each sign-up entry for an activity as a row with a labelled name, a labelled phone, an
 * optional labelled address, the sign-up time and a round avatar. convert builds the three spans
 * first, sets all four texts in one chain, and then starts the avatar load with Glide.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.AddActivityListBean
import com.dorvelio.xqwk.util.SpannableStringUtils

import de.hdodenhof.circleimageview.CircleImageView

/**
 * 报名参与列表
 */
class CommunityChatAddActivityListAdapter(val context: Context, datas: MutableList<AddActivityListBean.JoinlistBean>)
    : BaseQuickAdapter<AddActivityListBean.JoinlistBean, BaseViewHolder>(R.layout.item_community_add_activity_list,datas) {


    override fun convert(helper: BaseViewHolder, item: AddActivityListBean.JoinlistBean?) {
        // A null entry is skipped, so the recycled row keeps the texts and image from its previous
        // binding.
        if (item==null)return

        val options = RequestOptions()
        val name=SpannableStringUtils.getBuilder("姓名：")
                .setForegroundColor(ContextCompat.getColor(context, R.color.textColorPrimary))
                .append(item.apply_name)
                .create()

        val phone=SpannableStringUtils.getBuilder("电话号码：")
                .setForegroundColor(ContextCompat.getColor(context, R.color.textColorPrimary))
                .append(item.apply_mobile)
                .create()
        // Starts empty, so an entry whose address equals the empty string clears the address view
        // rather than showing a bare label.
        var adr= SpannableStringBuilder("")
        if (item.apply_address!="")
        adr=SpannableStringUtils.getBuilder("联系地址：")
                .setForegroundColor(ContextCompat.getColor(context, R.color.textColorPrimary))
                .append(item.apply_address) .create()

        helper?.setText(R.id.tv_add_activity_nam,name)
                ?.setText(R.id.tv_add_activity_phone,phone)
                ?.setText(R.id.tv_add_activity_msg,adr)
                ?.setText(R.id.item_add_activity_time,item.apply_createtime)


        // Any exception here is caught and dropped so the bind still completes, including a failed
        // cast of the avatar view.
        try {
            // The same drawable is shown while the avatar loads and when the load fails.
            options.placeholder(R.drawable.wk_my15)
            options.error(R.drawable.wk_my15)

            Glide.with(context).load(item.apply_icon)
                    .apply(options)
                    .into(helper?.getView(R.id.img_title_bar_head) as CircleImageView)

        } catch (e: Exception) {

        }
    }
}
