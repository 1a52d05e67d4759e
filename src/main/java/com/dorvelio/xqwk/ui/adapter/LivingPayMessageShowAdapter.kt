/*
 * Lists one month's bill details, one row per item showing its name and its cost. Items with
 * status 0 get a red amount, followed on a second line by an outstanding-amount label at 0.8
 * proportion. Every other item shows just the currency sign and cost in default styling.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.util.SpannableStringUtils

class LivingPayMessageShowAdapter(val context: Context,datas:List<LivingPayBean.BillhouseBean.MonthListBean.DetailBean>) :
        BaseQuickAdapter<LivingPayBean.BillhouseBean.MonthListBean.DetailBean, BaseViewHolder>(R.layout.recycle_living_pay_message_show,datas) {
    override fun convert(helper: BaseViewHolder, item: LivingPayBean.BillhouseBean.MonthListBean.DetailBean?) {
        val build: SpannableStringBuilder
        if (item!=null&&item?.status == 0){
            build = SpannableStringUtils.getBuilder("\uFFE5${item?.cost}\n").append("待缴金额").setProportion(0.8f).setForegroundColor(context.resources.getColor(R.color.coolor_red_rde)).create()
        }else{
            build = SpannableStringUtils.getBuilder("\uFFE5"+"${item?.cost}").create()
        }
        // A null item still binds, and the name row then reads "•null".
        helper.setText(R.id.item_living_name,"•"+item?.itemName)
                ?.setText(R.id.item_living_nomey,build)
    }
}
