/*
 * Renders a sectioned list of monthly parking cards, with a header row per section and one row per
 * card below it. The section entries carry either a header, with its isMore flag, or a card in t.
 * Header rows switch their text colour and divider on that flag. Card rows show the car park name
 * and the card's end date, marked expired when that date falls before today, and forward taps on
 * the pay button to the adapter's child-click listener.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.ui.adapter.message.MonthCardPrepaidRcySection
import com.dorvelio.xqwk.util.SpannableStringUtils
import java.text.SimpleDateFormat
import java.util.Calendar

class MonthCardPrepaidAdapter(val context: Context, datas: MutableList<MonthCardPrepaidRcySection>):
    BaseSectionQuickAdapter<MonthCardPrepaidRcySection, BaseViewHolder>(
    R.layout.recycle_month_card_prepaid, R.layout.item_head_month_card_prepaid,datas){

    /**
     * The item is dereferenced with !!, so a null header entry throws instead of drawing an empty
     * row.
     */
    override fun convertHead(helper: BaseViewHolder, item: MonthCardPrepaidRcySection?) {
        val resources = BaseApplication.context.getResources()
        val builder: SpannableStringBuilder?
        var setgone = false
        // When isMore is true the header text is tinted colorgreen_btn and the divider stays
        // visible; otherwise it gets color_original and the divider is set gone.
        if (item!!.isMore){
            setgone = false
            builder =  SpannableStringUtils.getBuilder(item.header)
                .setForegroundColor(resources.getColor(R.color.colorgreen_btn)).create()
        }else{
            setgone = true
            builder =  SpannableStringUtils.getBuilder(item.header)
                .setForegroundColor(resources.getColor(R.color.color_original)).create()
        }
        helper.setText(R.id.tv_item_head_month_carno,builder)
            ?.setGone(R.id.item_line_monthcard_head,setgone)
    }

    override fun convert(helper: BaseViewHolder, item: MonthCardPrepaidRcySection?) {
            // Rows whose entry or card in t is null are left as they were bound before, since
            // nothing is set on them.
            if (item != null && null != item.t){
                val resources = BaseApplication.context.getResources()

                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val calendar = Calendar.getInstance()
                // Today's date is rebuilt from its year, month and day and parsed back, so nowDate
                // is midnight and the time of day is dropped; the month gets 1 added because
                // Calendar.MONTH counts from 0.
                val nowDate =simpleDateFormat.parse(calendar.get(Calendar.YEAR).toString()+"-"+(calendar.get(Calendar.MONTH)+1).toString()+"-"+calendar.get(Calendar.DATE).toString())
                val builder: SpannableStringBuilder?
                 if (simpleDateFormat.parse(item.t?.indate).time<nowDate.time) {
                     builder =  SpannableStringUtils.getBuilder("有效期至："+item.t?.indate.toString())
                         .append("(已过期)")
                         .setForegroundColor(resources.getColor(R.color.color_red))
                         .create()
                }else{
                     builder =  SpannableStringUtils.getBuilder("有效期至："+item.t?.indate.toString())
                         .create()
                }
                    helper.setText(R.id.tv_rcy_card_parkingname,"车场："+item.t?.parkingname)
                        ?.setText(R.id.tv_rcy_card_indate,builder)?.addOnClickListener(R.id.item_btn_card_pay)
            }
    }
}
