/*
 * Renders the user's own house listings together with their shelf state. For each row, convert
 * loads the first photo and chooses the label, button text, icon and delete-area colour from
 * status. It then splits roomName into a title and a subtitle and registers four child views for
 * clicks. typeString, typeCostString, typeColor, typeImageRes and roomNames are scratch values
 * rewritten on every call, and taps reach the owner through BaseQuickAdapter's item-child click
 * listener.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.bean.RentingMessageBean
import com.dorvelio.xqwk.util.SpannableStringUtils

class RentingHouseMessageAdapter(val context: Context, datas: List<RentingMessageBean.HouseinfolistBean>)
    : BaseQuickAdapter<RentingMessageBean.HouseinfolistBean, BaseViewHolder>(
    R.layout.recycle_renting_house_message,datas)  {
    lateinit var typeString : SpannableStringBuilder
    lateinit var textSquare :SpannableStringBuilder
    lateinit var typeCostString : String
    var typeColor: Int = 0
    var roomNames = mutableListOf<String>()
    var pendingLabel: String? = null
    var extraLabel: String? = null
    var typeImageRes: Int = 0

    override fun convert(helper: BaseViewHolder, item: RentingMessageBean.HouseinfolistBean?) {
        val res = BaseApplication.context.resources
        if (item!!.imagesurl.isNotEmpty()){
            Picasso.get().load(item.imagesurl[0])
                    .resize(500, 500)
                    .placeholder(R.mipmap.dw_empty_image).error(R.mipmap.dw_empty_image).centerCrop().noFade()
                    .into(helper.getView<ImageView>(R.id.img_renting_house_item_picture))

        }

        // Status 2 is an off-shelf listing: it shows 已下架, its button offers the reverse action 上架,
        // and the delete area turns red. Every other status is treated as on-shelf, with the
        // button 下架.
        if (item.status==2){
            typeCostString = "上架"
            typeString  = SpannableStringUtils.getBuilder("已下架")
                    .setForegroundColor(context.resources.getColor(R.color.coolor_orangee))
                    .create()

            typeImageRes=R.mipmap.dw_renting_show

            typeColor = context.resources.getColor(R.color.color_red)

        }else{
            typeCostString = "下架"
            typeString  = SpannableStringUtils.getBuilder("已上架")
                    .setForegroundColor(context.resources.getColor(R.color.coolor_oranger))
                    .create()

            typeImageRes=R.mipmap.dw_renting_show2
            typeColor = context.resources.getColor(R.color.color_original)

        }

        textSquare  = SpannableStringUtils.getBuilder(""+item.acreage+"M")
                .append("2")
                .setProportion(0.8F)
                .setSuperscript()
                .append(" "+item.room+"室"+ item.hall+"厅"+item.toilet+"卫 "+item.orientation+" "+item.floor+"层")
                .create()

        // roomNames is cleared first because one list is shared across calls. Splitting "A栋 301"
        // on a space gives the title A栋 and the subtitle 301. A name with no space, or an empty
        // one, yields a single element, so roomNames[0] always exists and both texts show the
        // whole name.
        roomNames.clear()
        roomNames.addAll(item.roomName.split(" "))

        var houseName = item.roomName
        if (roomNames.size>1){
            houseName = roomNames[1]
        }



        helper.setText(R.id.tv_renting_house_item_title,roomNames[0])
                .setText(R.id.tv_renting_house_item_message, houseName)
                .setText(R.id.tv_renting_house_item_time, "发布时间："+ item.createtime)
                .setText(R.id.tv_renting_house_item_show_type, typeString)
                .setImageResource(R.id.tv_renting_house_item_type,typeImageRes)
                .setText(R.id.btn_renting_house_item_type, typeCostString)
                .setBackgroundColor(R.id.tv_house_delde, typeColor)
                .addOnClickListener(R.id.btn_renting_house_item_type)
                .addOnClickListener(R.id.line_renting_house_item_type)
                .addOnClickListener(R.id.tv_house_delde)
        .addOnClickListener(R.id.content)

    }
}
