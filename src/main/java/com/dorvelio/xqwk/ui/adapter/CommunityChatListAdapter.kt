/*
 * Drives a mixed feed list in which each entry is a message post, a market listing or an activity
 * notice, picked by the row's item type code. The init block maps the three codes to layouts.
 * convert casts the item to the class for that code and fills the layout, while convertPayloads
 * redraws only the like icon and count when a row is notified with the LICK payload. One
 * RequestOptions instance is shared by the avatar loads and gets its placeholder and error
 * drawables set again on each bind.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.adapter.message.CommunityChatActivityItem
import com.dorvelio.xqwk.ui.adapter.message.CommunityChatMarketItem
import com.dorvelio.xqwk.ui.adapter.message.CommunityChatMsgItem
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.SpannableStringUtils

/*社区对话*/

class CommunityChatListAdapter(val context: Context, datas: MutableList<MultiItemEntity>)
    : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(datas) {
    /**
     * Payload marker compared with payload.toString() in convertPayloads; this override does
     * nothing for any other payload.
     */
    val LICK = "666"
    val LICK_NO = 667

    /**
     * convert fills only rows whose type code is one of these three values.
     */
    init {
        addItemType(1031, R.layout.item_community_chat_msg)
        addItemType(1041, R.layout.item_community_chat_market)
        addItemType(1051, R.layout.item_community_chat_activity)
    }

    /**
     * Shared by every row, so a change made to it affects the avatar loads of all later binds.
     */
    val options = RequestOptions()


    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        options.placeholder(R.drawable.wk_my15)
        options.error(R.drawable.wk_my15)
        // The row's view type picks the branch, and the cast in each branch throws if the item is
        // not the class expected for that code.
        when (helper!!.itemViewType) {
            1031 -> {
                val ss = item as CommunityChatMsgItem

                Glide.with(context).load(ss.titleMessage.user_icon)
                        .apply(options)
                        .into(helper.getView(R.id.img_community_chat_msg_head) as ImageView)

                Glide.with(context).load(ss.titleMessage.my_icon)
                        .apply(options)
                        .into(helper.getView(R.id.img_title_bar_head) as ImageView)

                // Image slots in order, so photo i is loaded into imgViewList[i].
                val imgViewList = ArrayList<ImageView>()
                // Slots past the photo count are told not to draw; for example, two photos fill
                // slots 1 and 2 and stop slot 3 from drawing.
                when (ss.titleMessage.photo.size) {
                    1 -> {
                        imgViewList.add(helper.getView(R.id.img_item_msg_img_show1))
                        helper.getView<ImageView>(R.id.img_item_msg_img_show2).setWillNotDraw(true)
                        helper.getView<ImageView>(R.id.img_item_msg_img_show3).setWillNotDraw(true)

                    }
                    2 -> {
                        imgViewList.add(helper.getView(R.id.img_item_msg_img_show1))
                        imgViewList.add(helper.getView(R.id.img_item_msg_img_show2))
                        helper.getView<ImageView>(R.id.img_item_msg_img_show3).setWillNotDraw(true)
                    }
                    3 -> {
                        // Turns drawing back on for slots that an earlier binding of this recycled
                        // view may have switched off.
                        helper.getView<ImageView>(R.id.img_item_msg_img_show2).setWillNotDraw(false)
                        helper.getView<ImageView>(R.id.img_item_msg_img_show3).setWillNotDraw(false)

                        imgViewList.add(helper.getView(R.id.img_item_msg_img_show1))
                        imgViewList.add(helper.getView(R.id.img_item_msg_img_show2))
                        imgViewList.add(helper.getView(R.id.img_item_msg_img_show3))

                    }
                    else -> {
                        // Zero photos or more than three land here; all three slots are listed,
                        // and the loop below loads at most three photos.
                        imgViewList.add(helper.getView(R.id.img_item_msg_img_show1))
                        imgViewList.add(helper.getView(R.id.img_item_msg_img_show2))
                        imgViewList.add(helper.getView(R.id.img_item_msg_img_show3))
                    }
                }
                var img = if (ss.titleMessage.praise_status==1)
                    R.mipmap.ic_like_ok
                else R.mipmap.ic_like_no
                // The label stays at its default text until the count is above zero; a count of 5
                // shows "5".
                var giveTheLikeStr="点赞"
                if (ss.titleMessage.praises_count>0)giveTheLikeStr=ss.titleMessage.praises_count.toString()

                // Stays empty unless a reply nickname exists, so such rows clear any comment text
                // left from an earlier binding.
                var spannableString=SpannableStringBuilder("")
                if (!ss.titleMessage.revert_nick.isNullOrEmpty())
                    spannableString=SpannableStringUtils.getBuilder(ss.titleMessage.revert_nick+"："+"")
                    .setForegroundColor(context.resources.getColor(R.color.color_break))
                    .append(ss.titleMessage.revert_content)
                    .setForegroundColor(context.resources.getColor(R.color.color_original))
                    .create()



                // Every view is set on each bind because recycled holders still show values from
                // other items.
                helper.setText(R.id.tv_item_msg_name, ss.titleMessage.nick)
                        .setText(R.id.tv_item_msg_address, ss.titleMessage.user_address)
                        .setText(R.id.tv_item_msg_content, ss.titleMessage.content)
                        .setText(R.id.tv_item_msg_time, ss.titleMessage.createtime)
                        .setText(R.id.tv_item_msg_recert_count, if (ss.titleMessage.revert_count != 0)ss.titleMessage.revert_count.toString() else "")
                        .setText(R.id.tv_item_give_the_like_count,giveTheLikeStr)
                        .setGone(R.id.tv_item_msg_comment, ss.titleMessage.revert_count != 0)
                        .setText(R.id.tv_item_msg_comment, spannableString)
                        .setImageResource(R.id.img_item_msg_give_the_like,img)

                        .addOnClickListener(R.id.img_item_msg_img_show1)
                        .addOnClickListener(R.id.img_item_msg_img_show2)
                        .addOnClickListener(R.id.img_item_msg_img_show3)
                        .addOnClickListener(R.id.edit_item_mag_persion_revert)
                        .addOnClickListener(R.id.line_item_msg_position_persion_like)

                // Each photo is resized to 270 by 270 pixels with a flat color placeholder, and
                // any photo past the third is skipped to match the three slots.
                for ((index, v) in ss.titleMessage.photo.withIndex()) {
                    if (index < 3)
                        Picasso.get().load(v)
                                .resize(270, 270)
                                .placeholder(R.color.color_lien)
                                .error(R.color.color_lien)
                                .noFade()
                                .into(imgViewList[index])
                }

            }

            1041 -> {
                val ss = item as CommunityChatMarketItem
                Glide.with(context).load(ss.msgItem.user_icon)
                        .apply(options)
                        .into(helper.getView(R.id.img_community_chat_msg_head) as ImageView)

                Glide.with(context).load(ss.msgItem.my_icon)
                        .apply(options)
                        .into(helper.getView(R.id.img_title_bar_head) as ImageView)

                // Target size is 300 by 300 for the listing's cover image.
                val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(8)).override(300, 300) //圆角
                // Only the first photo is shown; with no photos, Glide is not called and the view
                // keeps its previous image.
                if (!ss.msgItem.photo.isEmpty())
                    Glide.with(context)
                            .load(ss.msgItem.photo[0])
                            .apply(requestOptions)
                            .into(helper.getView(R.id.line_item_msg_img_show) as ImageView)


                // Left empty unless a reply nickname exists, which clears stale comment text on
                // recycled rows.
                var spannableString=SpannableStringBuilder("")
                if (!ss.msgItem.revert_nick.isNullOrEmpty())
                spannableString=SpannableStringUtils.getBuilder(ss.msgItem.revert_nick+"：")
                        .setForegroundColor(context.resources.getColor(R.color.color_break))
                        .append(ss.msgItem.revert_content)
                        .setForegroundColor(context.resources.getColor(R.color.color_original))
                        .create()
                // Empty text for a reply count of zero.
                val content=if (ss.msgItem.revert_count!=0)ss.msgItem.revert_count.toString() else ""
                // A price of zero or less hides the price text; a price of 12 shows ￥12.
                val moneyText=if (ss.msgItem.price>0)"￥"+ss.msgItem.price else ""
                // Only an aningdegree of exactly 1 makes tv_item_market_cost_new visible.
                val reduSelling=ss.msgItem.aningdegree==1
                helper.setText(R.id.tv_item_msg_name, ss.msgItem.nick)
                        .setText(R.id.tv_item_msg_address, ss.msgItem.user_address)
                        .setText(R.id.tv_item_msg_content, ss.msgItem.title)
                        .setText(R.id.tv_item_market_cost, moneyText)
                        .setVisible(R.id.tv_item_market_cost_new,reduSelling)
                        .setText(R.id.tv_item_msg_time, ss.msgItem.createtime)
                        .setText(R.id.tv_item_market_recert_count, content)
                        .setText(R.id.tv_item_msg_comment, spannableString)
                        .addOnClickListener(R.id.line_item_msg_img_show)
                        .addOnClickListener(R.id.edit_item_market_persion_revert)
            }

            1051 -> {
                val ss = item as CommunityChatActivityItem
                // Fallback day and month texts, kept when starttime is too short for the
                // substrings or when the month lookup throws.
                var day = "16"
                var month = "九"
                try {
                    // Characters at indices 8 and 9 are shown as the day, and indices 5 and 6 go
                    // to DateUtils.getMonthNumber, whose result is shown followed by 月.
                    day = ss.titleMessage.starttime.subSequence(8, 10).toString()

                    month = DateUtils.getMonthNumber(ss.titleMessage.starttime.subSequence(5, 7).toString())
                } catch (e: Exception) {

                }
                helper.setText(R.id.tv_item_activity_name_detail, ss.titleMessage.title)
                        .setText(R.id.tv_item_activity_location_detail, "地址：" + ss.titleMessage.addressact)
                        .setText(R.id.tv_item_activity_deadline_detail, "报名截止：" + ss.titleMessage.deadline)
                        .setText(R.id.tv_item_activity_day, day)
                        .setText(R.id.tv_item_activity_month, month+"月")
                        .addOnClickListener(R.id.btn_item_activity_detail)
            }

        }

    }


    /**
     * Handles partial updates on the assumption that only message posts are notified with
     * payloads; any other item type fails this cast.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: MultiItemEntity?, payloads: MutableList<Any>) {
        val ss = item as CommunityChatMsgItem
        // The like icon and label are derived the same way as in convert, so the partial and full
        // binds agree.
        var img = if (ss.titleMessage.praise_status==1)
            R.mipmap.ic_like_ok
        else R.mipmap.ic_like_no
        var giveTheLikeStr="点赞"
        if (ss.titleMessage.praises_count>0)giveTheLikeStr=ss.titleMessage.praises_count.toString()

        // Only payloads whose string form equals LICK update the like views, and several LICK
        // payloads just repeat the same update.
        for (payload in payloads) {
            if (payload.toString() == LICK)
                helper!!.setImageResource(R.id.img_item_msg_give_the_like,img).setText(R.id.tv_item_give_the_like_count,giveTheLikeStr)

        }
        // The base implementation still runs after the like update, whatever the payloads contain.
        super.convertPayloads(helper, item, payloads)
    }
}
