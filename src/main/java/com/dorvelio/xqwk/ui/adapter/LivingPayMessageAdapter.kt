/*
 * Binds a sectioned list of monthly bills in which header rows show a room name and content rows
 * show the month, payable amount, amount already paid and a paid or unpaid label. A status of 0
 * colours all four texts red and labels the bill unpaid; every other status labels it paid in
 * green and uses neutral colours for the rest. Each section also carries the imgChang and
 * itemIsGone flags, which switch the "more" arrow and text and the visibility of the "more" row.
 * Taps on the two "more" areas go to the host as child clicks, so the host updates those flags and
 * refreshes the list.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.SpannableStringUtils

class LivingPayMessageAdapter(val context:Context,datas:List<com.dorvelio.xqwk.ui.adapter.message.LivingPayMessageSection>) :
        BaseSectionQuickAdapter<com.dorvelio.xqwk.ui.adapter.message.LivingPayMessageSection, BaseViewHolder>(R.layout.item_living_pay_message,R.layout.item_head_living_pay_message,datas) {
    override fun convert(helper: BaseViewHolder, item: com.dorvelio.xqwk.ui.adapter.message.LivingPayMessageSection?) {
        val year: String
        val month: String
        //bean里的信息
        val detail = item?.t
        //分割时间获取月份
        if (item!=null&&detail!=null&&detail.monthly?.length == 6) {
            year = detail.monthly?.substring(0, 4)!!
            month = detail.monthly?.substring(4, 6)!!
        }else{
            year = ""
            month = ""
        }
        var builder: SpannableStringBuilder
        var builder1: SpannableStringBuilder
        var builder2: SpannableStringBuilder
        var builder3: SpannableStringBuilder
        // A missing bill or a null status falls through to the else branch and is drawn as paid.
        if (item?.t?.status==0){
            builder = SpannableStringUtils.getBuilder("未缴清")
                    .setForegroundColor(mContext.resources.getColor(R.color.coolor_red_rde)).create()
            builder1 = SpannableStringUtils.getBuilder("${year}-${month}")
                    .setForegroundColor(mContext.resources.getColor(R.color.coolor_red_rde)).create()
            // A null payable is interpolated as the text "null", giving "null元".
            builder2 = SpannableStringUtils.getBuilder("${item?.t?.payable}元")
                    .setForegroundColor(mContext.resources.getColor(R.color.coolor_red_rde)).create()

            builder3 = SpannableStringUtils.getBuilder("${item?.t?.alreadyPay}"+"元")
                    .setForegroundColor(mContext.resources.getColor(R.color.coolor_red_rde)).create()
        }else{
            builder = SpannableStringUtils.getBuilder("已缴清")
                    .setForegroundColor(mContext.resources.getColor(R.color.colorgreen_btn)).create()
            builder1 = SpannableStringUtils.getBuilder("${year}-${month}")
                    .setForegroundColor(mContext.resources.getColor(R.color.color_original)).create()
            builder2 = SpannableStringUtils.getBuilder("${item?.t?.payable}元")
                    .setForegroundColor(mContext.resources.getColor(R.color.color_break)).create()

            builder3 = SpannableStringUtils.getBuilder("${item?.t?.alreadyPay}"+"元")
                    .setForegroundColor(mContext.resources.getColor(R.color.color_break)).create()
        }
        val morePic: Int
        val assemlyGone: Boolean
        // When imgChang is true the up arrow shows and the "more" text turns invisible, keeping
        // its space; when false the plain arrow and the text both show.
        if (item!!.imgChang){
            morePic = R.mipmap.dw_living_more_up
            assemlyGone = false
        }else{
            morePic = R.mipmap.dw_living_more
            assemlyGone = true
        }

        helper.setText(R.id.tv_item_living_message_itemName, builder1)
                ?.setText(R.id.tv_item_living_message_shouldpay,builder2)
                ?.setText(R.id.tv_item_living_message_pay, builder3)
                ?.setText(R.id.tv_item_living_message_status, builder)
                ?.setGone(R.id.line_pay_message_more, item.itemIsGone)
                ?.setVisible(R.id.tv_living_pay_more,assemlyGone)
                ?.setImageResource(R.id.img_change_living_pay,morePic)
                ?.addOnClickListener(R.id.line_pay_message_more)
                ?.addOnClickListener(R.id.line_living_pay_message_more)

    }
    /**
     * Header rows show only the section's header text.
     */
    override fun convertHead(helper: BaseViewHolder, item: com.dorvelio.xqwk.ui.adapter.message.LivingPayMessageSection?) {
        helper.setText(R.id.item_Living_message_roomName,item?.header)

    }

}
