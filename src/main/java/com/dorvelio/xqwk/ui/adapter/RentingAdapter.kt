/*
 * Renders house listings as cards. For each row, convert picks a rent or sale label and a price
 * unit from dealtype, loads the first photo with Picasso, builds an area-and-layout line, then
 * writes all the texts into the row. The three lateinit fields only carry per-row values between
 * these steps and are overwritten on every call.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.RentingMessageBean
import com.dorvelio.xqwk.util.SpannableStringUtils

class RentingAdapter(val context: Context, datas: List<RentingMessageBean.HouseinfolistBean>)
    : BaseQuickAdapter<RentingMessageBean.HouseinfolistBean, BaseViewHolder>(
    R.layout.recycle_renting_message,datas)  {
    lateinit var typeString : SpannableStringBuilder
    lateinit var typeCostString : String
    lateinit var textSquare :SpannableStringBuilder
    override fun convert(helper: BaseViewHolder, item: RentingMessageBean.HouseinfolistBean?) {

        // dealtype 1 means rent, shown as an orange 出租 label and priced per month in 元. Every
        // other value, and a null item, falls to sale, priced in 万.
        if (item != null && item.dealtype==1){
            typeCostString = "元/月"
            typeString  = SpannableStringUtils.getBuilder("出租")
                    .setForegroundColor(context.resources.getColor(R.color.coolor_orangee))
                    .create()
        }else{
            typeCostString = "万"
            typeString  = SpannableStringUtils.getBuilder("出售")
                    .setForegroundColor(context.resources.getColor(R.color.coolor_oranger))
                    .create()
        }
        if (item!!.imagesurl.isNotEmpty()) {
            Picasso.get().load(item.imagesurl[0])
                    .resize(500, 500)
                    .placeholder(R.mipmap.dw_empty_image).error(R.mipmap.dw_empty_image).centerCrop().noFade()
                    .into(helper.getView<ImageView>(R.id.img_renting_item_picture))
        }

         // For acreage 89, room 3, hall 2, toilet 1, orientation 南 and floor 5, this gives 89M²,
         // with the 2 given proportion 0.8 and superscript, followed by " 3室2厅1卫 南 5层".
         textSquare  = SpannableStringUtils.getBuilder(""+item.acreage+"M")
                .append("2")
                .setProportion(0.8F)
                .setSuperscript()
                .append(" "+item.room+"室"+ item.hall+"厅"+item.toilet+"卫 "+item.orientation+" "+item.floor+"层")
                .create()

        // The cost is joined to the chosen unit, so a cost of 2500 with dealtype 1 shows 2500元/月.
        helper.setText(R.id.tv_renting_item_title,item.title)
                .setText(R.id.tv_renting_item_message, textSquare)
                .setText(R.id.tv_renting_item_cost, item.cost.toString()+typeCostString)
                .setText(R.id.tv_renting_item_time, item.createtime)
                .setText(R.id.tv_renting_item_type, typeString)


    }
}
