/*
 * Binds home grid icons into item_home_gridview rows. A built-in code picks a bundled drawable by
 * its index in parallel tables, and a larger code loads icon_url through Glide with a grey
 * placeholder. The icon name is then written under the image, with one label swapped for another,
 * and the message badge is shown or hidden from the bean's isMessage.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.IconBean

class IconAdapter(val context: Context, datas: MutableList<IconBean>):
    BaseQuickAdapter<IconBean,BaseViewHolder>(R.layout.item_home_gridview,datas) {

    override fun convert(helper: BaseViewHolder, item: IconBean?) {
        item?.let {
            //编码集合
            val list= mutableListOf(101,102,103,104,105,106,107,108,109,110,
                111,112,113,114,115,116,117,118,119,120,121,
                201,202,203,204,205,206,207,208,901,
                100)
            //图片
            val icos= mutableListOf(R.mipmap.dw_identifi,R.mipmap.dw_inotification,R.mipmap.dw_phone_open_room,
                R.mipmap.dw_visitor_pass,R.mipmap.dw_repair,R.mipmap.dw_living_pay,R.mipmap.dw_car_parking_pay,
                R.mipmap.dw_visitor_look,R.mipmap.dw_home_clean,R.mipmap.dw_renting,R.mipmap.dw_month_car_pay,R.mipmap.dw_month_car_add,
                R.mipmap.dw_car_give_in, R.mipmap.dw_car_lock,R.mipmap.dw_carno,R.mipmap.dw_room_open,
                R.mipmap.ic_wk_code, R.mipmap.dw_room_light,R.mipmap.dw_weixin_shop,R.mipmap.ic_sundeshop,R.mipmap.ic_shunde,
                R.mipmap.dw_permit_relases,R.mipmap.dw_suggest,R.mipmap.dw_caridentiif,R.mipmap.dw_impower_identifi,
                R.mipmap.dw_room_open_trading,R.mipmap.dw_call_trading,R.mipmap.dw_room_facility,R.mipmap.dw_room_safe,R.mipmap.yl_img,
                R.mipmap.dw_more_ic)
            val options = RequestOptions()
            // The else pairs with this if, so only codes above 10000 reach Glide.
            if (it.app_icon_code<=10000)
            for (i in list.indices){
                if (it.app_icon_code==list[i]){
                    val view = helper.getView<ImageView>(R.id.item_grid_img1)!!
                    view.setImageResource(icos[i])

                    break
                }
            }
            else{
                 options.placeholder(R.color.color_hui_btn)
                 options.error(R.color.color_hui_btn)
                Glide.with(context).load(it.icon_url).apply(options).into( helper.getView<ImageView>(R.id.item_grid_img1)!!)
            }
            // Beans named 家居安防 are shown as 视频监控. BRVAH's setVisible makes the badge invisible
            // rather than gone, so it still keeps its space.
            if (it.icon_name.equals("家居安防") ){
                helper.setText(R.id.item_grid_name1,"视频监控")?.setVisible(R.id.item_img_have_message,it.isMessage)
            }else{
                helper.setText(R.id.item_grid_name1,it.icon_name)?.setVisible(R.id.item_img_have_message,it.isMessage)
            }

        }
    }
}
