/*
 * Binds notification rows: the content view shows the message type on a first line at 1.1 times
 * size with the title beneath it, the time view splits the creation time, and taps on the delete
 * and content views go to the child-click listener.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.NotificationBean
import com.dorvelio.xqwk.util.SpannableStringUtils

class NotificationAdapter(val context: Context, datas:MutableList<NotificationBean.MessagelistBean>):
    BaseQuickAdapter<NotificationBean.MessagelistBean,BaseViewHolder>(R.layout.recycle_notification,datas){

    override fun convert(helper: BaseViewHolder, item: NotificationBean.MessagelistBean?) {
        // Forces non-null, so a null entry throws here.
        item!!
        // createtime must hold a space, as in a date and then a time, which go on two lines; with
        // no space split[1] is out of range.
        val split = item.createtime.split(" ")
        var gone = false
        // A status of "0" hides the dot image; any other value shows it.
        if(item.status=="0"){
            gone = true
        }else{
            gone = false
        }
        helper.setText(R.id.tv_notifi_content, SpannableStringUtils.getBuilder(item.messagetype+"\n")
            .setProportion(1.1F).append(item.title).setProportion(1.0F)
            .create())
            ?.setText(R.id.tv_notifi_time, split[0]+"\n"+split[1])
            ?.setGone(R.id.img_notifi_dian,gone)
            ?.addOnClickListener(R.id.tv_delde)
            ?.addOnClickListener(R.id.content)
    }
}
