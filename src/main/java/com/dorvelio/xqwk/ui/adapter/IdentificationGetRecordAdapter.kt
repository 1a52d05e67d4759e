/*
 * Binds one identification record to each list row. It splits the room name into a community part
 * and a building part, then maps the status code to an icon, a coloured result label, a time text
 * and two colours. All of these are pushed onto the row in one chained call. Null items leave the
 * row untouched. Clicks on the content area, the delete view and the time view are only registered
 * here, and the adapter's item-child click listener decides what they do.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.bean.IdentificationrecordBean
import com.dorvelio.xqwk.util.SpannableStringUtils

/**
 * Each row inflates recycle_identification_record. The passed context is used for the
 * ContextCompat colour lookups, while bitmaps and label colours come from the application
 * context's resources.
 */
class IdentificationGetRecordAdapter(val context: Context, datas: MutableList<IdentificationrecordBean>)
    : BaseQuickAdapter<IdentificationrecordBean, BaseViewHolder>(R.layout.recycle_identification_record, datas) {
    override fun convert(helper: BaseViewHolder, item: IdentificationrecordBean?) {
        if (item != null) {
            val resources = BaseApplication.context.resources;
            var builder: SpannableStringBuilder
            var time = ""
            // Both flags start false, so the time view and person-type view stay gone unless the
            // approved branch turns them on.
            var isLongtime = false
            var isIdentfi = false
            var identifiImg: Bitmap
            // This is the default colour for the result panel background and for the time text;
            // the status branches below override it where needed.
            var resultColor: Int = ContextCompat.getColor(
                    context, R.color.color_original);
            var iconColor: Int = ContextCompat.getColor(
                    context, R.color.color_original);

            // The room name is split on single spaces. Piece 0 goes to the community view and
            // piece 1 to the building view, so "A B C" shows only "A" and "B".
            val roomlist = ArrayList<String>();
            item.roomName?.let {
                if (it.isNotEmpty()) {
                    roomlist.addAll(it.split(" "));
                }
            }

            // Padding guarantees that indexes 0 and 1 exist. A null or empty name gives ["", ""],
            // and a single piece "A" gives ["A", "", ""].
            if (roomlist.size < 2) {
                roomlist.add("");
                roomlist.add("");
            }

            when {
                //审核通过
                item.status == "1" -> {
                    identifiImg = BitmapFactory.decodeResource(resources, R.mipmap.ic_identifi1);
                    builder = SpannableStringUtils.getBuilder("认证通过")
                            .setForegroundColor(resources.getColor(R.color.colorgreen_btn))
                            .create()
                    // Only approved records show the validity time and the person type.
                    isLongtime = true
                    isIdentfi = true
                    time = "有效期至：" + item.endtime;
                }
                //待审核
                item.status == "2" -> {
                    identifiImg = BitmapFactory.decodeResource(resources, R.mipmap.ic_identifi2);
                    builder = SpannableStringUtils.getBuilder("待审核")
                            .setForegroundColor(resources.getColor(R.color.coolor_oranger))
                            .create()
                    // Pending and rejected records draw the time text in the green button colour
                    // instead of the default.
                    iconColor = ContextCompat.getColor(
                            context, R.color.colorgreen_btn);
                }
                //认证不通过
                item.status == "3" -> {
                    identifiImg = BitmapFactory.decodeResource(resources, R.mipmap.ic_identifi3);
                    builder = SpannableStringUtils.getBuilder("认证不通过")
                            .setForegroundColor(resources.getColor(R.color.color_red_exit))
                            .create()
                    // Only rejected records tint the result panel background red.
                    resultColor = ContextCompat.getColor(
                            context, R.color.color_red_exit);
                    iconColor = ContextCompat.getColor(
                            context, R.color.colorgreen_btn);
                }
                //认证过期
                else -> {
                    // Any status other than "1", "2" or "3", including null, is displayed as
                    // expired.
                    identifiImg = BitmapFactory.decodeResource(resources, R.mipmap.ic_identifi4);
                    builder = SpannableStringUtils.getBuilder("认证已过期")
                            .setForegroundColor(resources.getColor(R.color.color_red_exit))
                            .create()
                    time = "有效期至：" + item.endtime;
                }
            }
            // BaseViewHolder.setGone makes a view visible when its flag is true and removes it
            // from layout when the flag is false.
            helper.setText(R.id.tv_identifi_record_community, roomlist[0])
                    ?.setText(R.id.tv_identifi_record_building, roomlist[1])
                    ?.setText(R.id.tv_identifi_record_long_time, time)
                    ?.setText(R.id.tv_identifi_record_type, item.person_type)
                    ?.setTextColor(R.id.tv_identifi_record_long_time, iconColor)
                    ?.setGone(R.id.tv_identifi_record_type, isIdentfi)
                    ?.setGone(R.id.tv_identifi_record_long_time, isLongtime)
                    ?.setImageBitmap(R.id.img_identifi_record_ic, identifiImg)
                    ?.setText(R.id.tv_identific_record_result, builder)
                    ?.setBackgroundColor(R.id.item_identifi_right, resultColor)
                    ?.addOnClickListener(R.id.item_identifi_content)
                    ?.addOnClickListener(R.id.tv_identify_record_delde)
                    ?.addOnClickListener(R.id.tv_identifi_record_long_time);

        }
    }
}
