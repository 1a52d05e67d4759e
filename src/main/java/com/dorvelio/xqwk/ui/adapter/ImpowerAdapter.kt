/*
 * Shows household members in two row styles chosen by ImpowerItemMessage.type. Type 1002 shows a
 * certified member with a validity line and a delay button. Type 1001 shows an uncertified member
 * with identify and not-passed buttons. Both styles fill the name, type and house texts from the
 * wrapped MyhomePersonlist and load its first image with Glide, falling back to an empty-image
 * mipmap. Button clicks are only registered here and are handled by the adapter's item-child click
 * listener.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.SpannableStringUtils

class ImpowerAdapter(context: Context, datas: MutableList<ImpowerItemMessage>) : BaseMultiItemQuickAdapter<ImpowerItemMessage, BaseViewHolder>(datas) {

    /**
     * Each type number has to be registered with its layout before rows are bound, and it must
     * match the numbers that convert switches on.
     */
    init {
        addItemType(1002, R.layout.recycle_impower)
        addItemType(1001, R.layout.item_impower_uncertified)
    }

    override fun convert(helper: BaseViewHolder, item: ImpowerItemMessage?) {

        if (item == null) {
            return
        }
        // Items whose type is neither 1002 nor 1001 get no binding here.
        when (item.type) {
        //已认证
            1002 -> {
                var timeMess: SpannableStringBuilder
                val f1 = item.impower
                // Status 4 shows the prefix in the default colour followed by a red "已过期". Any
                // other status, or a null person, shows the prefix plus end_time, and Kotlin
                // string concatenation prints a missing end_time as "null".
                if (f1 != null && f1.status == 4) {
                    timeMess = SpannableStringUtils.getBuilder("有效期至：")
                            .setForegroundColor(ContextCompat.getColor(mContext, R.color.color_original))
                            .append("已过期")
                            .setForegroundColor(ContextCompat.getColor(mContext, R.color.color_red))
                            .create()
                } else {
                    timeMess = SpannableStringUtils.getBuilder("有效期至：" + item.impower?.end_time).create()
                }
                helper.setText(R.id.tv_impower_message_name, item.impower?.user_name)
                        ?.setText(R.id.tv_impower_message_phone, item.impower?.persion_type)
                        ?.setText(R.id.tv_impower_message_home, item.impower?.house_name)
                        ?.setText(R.id.tv_impower_message_identifi, f1?.who_check)
                        ?.setText(R.id.tv_impower_message_time, timeMess)
                        ?.addOnClickListener(R.id.btn_impower_message_delay)
                        ?.addOnClickListener(R.id.tv_face_person_delde)


                // When a person is present, the first image URL is loaded, with the empty-image
                // mipmap shown while loading and on error. An empty list sets that mipmap
                // directly. A null person leaves the image view untouched.
                if (f1 != null)
                    if (f1.image_list.isNotEmpty()) {
                        val options = RequestOptions()
                        options.placeholder(R.mipmap.dw_empty_image)
                        options.error(R.mipmap.dw_empty_image)
                        Glide.with(mContext)
                                .load(f1.image_list[0])
                                .apply(options)
                                .into(helper.getView(R.id.img_person_identify) as ImageView)
                    } else {
                        helper.setImageResource(R.id.img_person_identify, R.mipmap.dw_empty_image)
                    }
            }
        //未认证
            1001 -> {
                var f2 = item.impower
                var mess: String;
                var isVisible: Boolean
                // Only status 3 counts as not passed; a null person and every other status are
                // treated as awaiting certification.
                if (f2 != null && f2?.status == 3) {
                    mess = "不通过"
                    isVisible = false
                } else {
                    mess = "待认证"
                    isVisible = true
                }

                // setVisible makes the identify button INVISIBLE, so it keeps its space, while
                // setGone removes the not-passed button from layout. As a result, pending rows
                // show both buttons and status 3 rows show neither.
                helper.setText(R.id.tv_impower_un_name, item.impower?.user_name)
                        ?.setText(R.id.tv_impower_un_phone, item.impower?.persion_type)
                        ?.setText(R.id.tv_impower_un_home, item.impower?.house_name)
                        ?.setText(R.id.tv_identify_status, mess)
                        ?.setVisible(R.id.btn_impower_identifi, isVisible)
                        ?.setGone(R.id.btn_impower_no_pass, isVisible)
                        ?.addOnClickListener(R.id.btn_impower_identifi)
                        ?.addOnClickListener(R.id.btn_impower_no_pass)
                        ?.addOnClickListener(R.id.tv_face_person_delde)

                if (f2 != null) {
                    if (f2.image_list.isNotEmpty()) {
                        val options = RequestOptions()
                        options.placeholder(R.mipmap.dw_empty_image)
                        options.error(R.mipmap.dw_empty_image)
                        Glide.with(mContext)
                                .load(f2.image_list[0])
                                .apply(options)
                                .into(helper.getView(R.id.img_person_identify) as ImageView)
                    } else {
                        helper.setImageResource(R.id.img_person_identify, R.mipmap.dw_empty_image)
                    }
                }
            }

        }


    }
}
