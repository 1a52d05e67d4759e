/*
 * Turns each comment bean into one row of the rcycle_community_chat_comment layout. convert first
 * chooses a styled text from the bean's status, then sets that text, a visibility flag and the
 * time on the row, and finally loads the avatar with Glide. A status-1 bean shows a reply with two
 * nicknames, and a status-0 bean shows a plain comment. Null items leave the row unbound.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.RevertAdapterBean
import com.dorvelio.xqwk.util.SpannableStringUtils

/*
*小区社群回复评论列表Adapter
* */
class CommunityCommentListAdapter(val context: Context, datas: List<RevertAdapterBean>): BaseQuickAdapter<RevertAdapterBean,BaseViewHolder>(R.layout.rcycle_community_chat_comment,datas) {

    override fun convert(helper: BaseViewHolder, item: RevertAdapterBean?) {
        item?.let {
            val options = RequestOptions()
            //评论
            var style=0
            var spanAble  = SpannableStringBuilder ("")
            // Only 1 and 0 are handled: any other status keeps the empty builder and style 0, so
            // the comment text is blank.
            when(it.status){
                1->{
                    //默认0:评论，1评论和回复
                    style=1
                    // With nick_revert_2 "A", nick_revert "B" and content "hi", the first line is
                    // a bold "A" at 0.9 size and the second is "回复B：hi" at 0.8 size.
                    spanAble= SpannableStringUtils.getBuilder(it.nick_revert_2+"\n")
                        .setBold().setProportion(0.9f)
                        .append("回复"+it.nick_revert+"："+it.content_revert_2)
                        .setProportion(0.8f).create()
                }
                0->{
                    spanAble=SpannableStringUtils.getBuilder(it.nick_revert+"\n")
                        .setBold().setProportion(1f)
                        .append(it.content_revert_2).create()
                }
            }
            //昵称
            helper.setText(R.id.tv_item_comment,spanAble)?.
                setGone(R.id.tv_item_befor,style==1)
                ?.setText(R.id.tv_item_comment_time,it.createtime_revert_2)
            //用户头像
            try {
                options.placeholder(R.drawable.wk_my15)
                options.error(R.drawable.wk_my15)
                Glide.with(context).load(it.user_icon_revert_2).apply(options).into(helper.getView<View>(R.id.img_item_comment_ic)as ImageView)
            }catch (e:Exception){
            }

        }
    }

}
