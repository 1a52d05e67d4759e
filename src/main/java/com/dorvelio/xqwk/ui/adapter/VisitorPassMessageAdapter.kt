/*
 * Binds each visitor pass to the recycle_visiton_pass_message row. It builds a two-colour status
 * line, renders passportId as a 300×300 QR code and fills the guest, car and validity fields. It
 * also registers the WeChat and QQ share icons as child clicks. Status 0, 1 and 2 map to pending,
 * used and expired, each with its own colour after a common prefix; any other or null status shows
 * only the prefix.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.zxing.WriterException
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.VisitorPassBean
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.yzq.zxinglibrary.encode.CodeCreator

/**
 * 访客通行证详情
 */
class VisitorPassMessageAdapter(val context: Context, datas: List<VisitorPassBean.PassportListBean>) : BaseQuickAdapter<VisitorPassBean.PassportListBean, BaseViewHolder>(R.layout.recycle_visiton_pass_message, datas){
    override fun convert(helper: BaseViewHolder, item: VisitorPassBean.PassportListBean?) {


        // When item is null, item?.status is null too and falls into the else branch.
        val titleStatus: SpannableStringBuilder = when (item?.status) {
            0 -> {
                SpannableStringUtils.getBuilder("通行证状态：")
                        .setForegroundColor(context.resources.getColor(R.color.color_original))
                        .append("待使用")
                        .setForegroundColor(context.resources.getColor(R.color.colorgreen_btn))
                        .create()
            }

            1 -> {
                SpannableStringUtils.getBuilder("通行证状态：")
                        .setForegroundColor(context.resources.getColor(R.color.color_original))
                        .append("已使用")
                        .setForegroundColor(context.resources.getColor(R.color.coolor_orangee))
                        .create()
            }

            2 -> {
                SpannableStringUtils.getBuilder("通行证状态：")
                        .setForegroundColor(context.resources.getColor(R.color.color_original))
                        .append("已过期")
                        .setForegroundColor(context.resources.getColor(R.color.color_red))
                        .create()
            }

            else -> {
                SpannableStringUtils.getBuilder("通行证状态：")
                        .create()
            }
        }

        //生成二维码
        try {
            // Only WriterException is caught. If encoding fails, the image view keeps its previous
            // bitmap and the remaining fields are still bound.
            helper.setImageBitmap(R.id.img_visitor_xzing, CodeCreator.createQRCode(item?.passportId,
                    300, 300, null))

        } catch (e: WriterException) {
            e.printStackTrace()
        }



        // When item is null, the safe calls and string concatenation put the literal text null
        // into these fields.
        helper.setText(R.id.tv_visitor_now_time,item?.createTime)
                ?.setText(R.id.tv_visitor_name,item?.guestName)
                ?.setText(R.id.tv_visitor_staue, titleStatus)
                ?.setGone(R.id.tv_visitor_staue, true)
                ?.setText(R.id.tv_visitor_number, item?.guestNumber.toString())
                ?.setText(R.id.tv_visitor_car,"车牌号码：" + item?.carno)
                ?.setText(R.id.tv_visitor_endtime,"有效期至：" + item?.endTime!!.subSequence(0,
                        item.endTime.length - 3))
                ?.addOnClickListener(R.id.img_visitor_share_weixin)
                ?.addOnClickListener(R.id.img_visitor_share_qq)

    }



}
