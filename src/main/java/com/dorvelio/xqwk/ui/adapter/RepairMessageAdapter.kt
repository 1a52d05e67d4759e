/*
 * Renders the user's repair orders. For each row, convert loads the first photo or the empty-image
 * placeholder and maps the string status to a coloured label and an optional action button. It
 * then writes the order number, expected time and status, and registers clicks on the button, the
 * content area and the delete view. The four fields carry the label and button settings from the
 * status switch to the final helper chain and persist between calls, so any branch that leaves one
 * unset reuses the value from the previously bound row.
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
import com.dorvelio.xqwk.bean.RepairMessageBean
import com.dorvelio.xqwk.util.SpannableStringUtils

class RepairMessageAdapter(val context: Context, datas: List<RepairMessageBean.MyRepairsListBean>)
    : BaseQuickAdapter<RepairMessageBean.MyRepairsListBean, BaseViewHolder>(
        R.layout.recycle_repair_message,datas)  {
    var statusText: SpannableStringBuilder = SpannableStringUtils.getBuilder("")
            .create()
    /**
     * These defaults hold only until the first status that sets them; after that, each row starts
     * from the last values written.
     */
    var showButton:Boolean=false
    var buttonText:String=""
    var buttonBackgroundRes:Int=0

    override fun convert(helper: BaseViewHolder, item: RepairMessageBean.MyRepairsListBean?) {
        val res = BaseApplication.context.resources
        // The else branch loads the placeholder explicitly, so a recycled row does not keep a
        // photo from an earlier order.
        if (item!!.imagesUrl.isNotEmpty()){
            Picasso.get().load(item.imagesUrl[0])
                    .resize(500, 500)
                    .placeholder(R.mipmap.dw_empty_image).error(R.mipmap.dw_empty_image).centerCrop().noFade()
                    .into(helper.getView<ImageView>(R.id.img_renting_house_item_picture))
        }else{
            Picasso.get().load(R.mipmap.dw_empty_image)
                    .resize(500, 500)
                    .placeholder(R.mipmap.dw_empty_image).error(R.mipmap.dw_empty_image).centerCrop().noFade()
                    .into(helper.getView<ImageView>(R.id.img_renting_house_item_picture))
        }
        // Statuses 2 and 4 get a green 催单 button. Statuses 1, 3 and 5 hide the button, leaving its
        // old text and background in place but invisible. A status outside 1 to 7 matches no
        // branch.
        when(item.status){
            "1"->{
                statusText  = SpannableStringUtils.getBuilder("等待派单")
                        .setForegroundColor(context.resources.getColor(R.color.coolor_orangee))
                        .create()
                showButton=false

            }
            "2"->{
                statusText = SpannableStringUtils.getBuilder("派单超时")
                        .setForegroundColor(context.resources.getColor(R.color.coolor_red_rde))
                        .create()
                buttonText = "催单"
                showButton=true
                buttonBackgroundRes=R.drawable.circle_green_bg
            }
            "3"->{
                statusText  = SpannableStringUtils.getBuilder("待处理")
                        .setForegroundColor(context.resources.getColor(R.color.coolor_oranger))
                        .create()
                showButton=false
            }
            "4"->{
                statusText  = SpannableStringUtils.getBuilder("处理超期")
                        .setForegroundColor(context.resources.getColor(R.color.coolor_red_rde))
                        .create()
                buttonText = "催单"
                showButton=true
                buttonBackgroundRes=R.drawable.circle_green_bg
            }
            "5"->{
                statusText  = SpannableStringUtils.getBuilder("处理中")
                        .setForegroundColor(context.resources.getColor(R.color.coolor_oranger))
                        .create()
                showButton=false
            }
            "6","7"->{
                statusText  = SpannableStringUtils.getBuilder("已完成")
                        .setForegroundColor(context.resources.getColor(R.color.color_original))
                        .create()
                // Finished orders (status 6 or 7) offer a red 评价 button only while reportStar is
                // the string "0"; any other value hides the button.
                if (item.report.reportStar=="0"){
                    buttonText = "评价"
                    showButton=true
                    buttonBackgroundRes=R.drawable.circle_red_bg
            }else{
                    showButton=false
                }
            }
        }



        // Button visibility, background and text are applied together on every bind, from the
        // fields filled by the when block above.
        helper.setText(R.id.tv_repair_message_item_order,"订单编号："+ item.orderid)
                .setText(R.id.tv_repair_message_item_time, "期待维修时间："+item.beginTime)
                .setText(R.id.tv_repair_message_item_status, statusText)
                .setVisible(R.id.btn_repair_message_item_type,showButton)
                .setBackgroundRes(R.id.btn_repair_message_item_type,buttonBackgroundRes)
                .setText(R.id.btn_repair_message_item_type, buttonText)
                .addOnClickListener(R.id.btn_repair_message_item_type)
                .addOnClickListener(R.id.content)
                .addOnClickListener(R.id.tv_repair_delde)

    }
}
