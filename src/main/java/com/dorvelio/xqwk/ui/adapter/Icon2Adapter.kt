/*
 * Binds home-screen feature icons into item_monitor_icon2 rows. A built-in code picks a bundled
 * drawable from two parallel tables. A larger code loads the bean's icon_url with Glide, using a
 * grey placeholder and error image. In both cases the icon name is then written under the image.
 * The tables are rebuilt on every convert call and are not shared between rows.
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
import com.dorvelio.xqwk.ui.activity.NearbyParkingActivity
import com.dorvelio.xqwk.ui.activity.PermitRelaseActivity
import com.dorvelio.xqwk.ui.activity.SuggestionActivity
import com.dorvelio.xqwk.ui.activity.car_identifi.CarIdentifiActivity
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.home.MoreIconActivity
import com.dorvelio.xqwk.ui.activity.house_keeping.HouseKingActivity
import com.dorvelio.xqwk.ui.activity.identification.IdentificationRecordActivity
import com.dorvelio.xqwk.ui.activity.impower.ImpowerActivity
import com.dorvelio.xqwk.ui.activity.living_pay.LivingPayActivity
import com.dorvelio.xqwk.ui.activity.lock_car.LockCarActivity
import com.dorvelio.xqwk.ui.activity.monitor.MonitorListActivity
import com.dorvelio.xqwk.ui.activity.more_car_prepaid.MonthCardPrepaidFirstActivity
import com.dorvelio.xqwk.ui.activity.notification.NotificationActivity
import com.dorvelio.xqwk.ui.activity.open_room.OpenRoomActivity
import com.dorvelio.xqwk.ui.activity.open_room.OpenRoomRecordActivity
import com.dorvelio.xqwk.ui.activity.open_room.QrOpenRoomActivity
import com.dorvelio.xqwk.ui.activity.parking_pay.ParkingPaymentActivity
import com.dorvelio.xqwk.ui.activity.renting.RentingActivity
import com.dorvelio.xqwk.ui.activity.repair.RepairMessageActivity
import com.dorvelio.xqwk.ui.activity.room_light_open.RoomLightListActivity
import com.dorvelio.xqwk.ui.activity.room_wisdom.RoomWisdomActivity
import com.dorvelio.xqwk.ui.activity.video.VideoActivity
import com.dorvelio.xqwk.ui.activity.visitor_pass.VisitorPassActivity

/*
*   首页功能项目 adapter
* */
class Icon2Adapter(val context: Context, datas: MutableList<IconBean>):
    BaseQuickAdapter<IconBean,BaseViewHolder>(R.layout.item_monitor_icon2,datas) {

    override fun convert(helper: BaseViewHolder, item: IconBean?) {
        item?.let {
            //编码集合
            val list= mutableListOf(101,102,103,104,105,106,107,108,109,110,
                111,112,113,114,115,116,117,118,119,120,121,
                201,202,203,204,205,206,207,208,
                100)
            //图片
            val icos= mutableListOf(R.mipmap.dw_identifi,R.mipmap.dw_inotification,R.mipmap.dw_phone_open_room,
                R.mipmap.dw_visitor_pass,R.mipmap.dw_repair,R.mipmap.dw_living_pay,R.mipmap.dw_car_parking_pay,
                R.mipmap.dw_visitor_look,R.mipmap.dw_home_clean,R.mipmap.dw_renting,R.mipmap.dw_month_car_pay,R.mipmap.dw_month_car_add,
                R.mipmap.dw_car_give_in, R.mipmap.dw_car_lock,R.mipmap.dw_carno,R.mipmap.dw_room_open,
                R.mipmap.ic_wk_code, R.mipmap.dw_room_light,R.mipmap.dw_weixin_shop,R.mipmap.ic_sundeshop,R.mipmap.ic_shunde,
                R.mipmap.dw_permit_relases,R.mipmap.dw_suggest,R.mipmap.dw_caridentiif,R.mipmap.dw_impower_identifi,
                R.mipmap.dw_room_open_trading,R.mipmap.dw_call_trading,R.mipmap.dw_room_facility,R.mipmap.dw_room_safe,
                R.mipmap.dw_more_ic)
            //faceActivities
            val faceActivity= mutableListOf(IdentificationRecordActivity::class.java,
                NotificationActivity::class.java, OpenRoomActivity::class.java,VisitorPassActivity::class.java,
                RepairMessageActivity::class.java, LivingPayActivity::class.java, ParkingPaymentActivity::class.java,VideoActivity::class.java,
                HouseKingActivity::class.java,RentingActivity::class.java, Home_Activity::class.java, MonthCardPrepaidFirstActivity::class.java,
                Home_Activity::class.java, LockCarActivity::class.java,NearbyParkingActivity::class.java, Home_Activity::class.java,
                QrOpenRoomActivity::class.java,RoomLightListActivity::class.java,PermitRelaseActivity::class.java,SuggestionActivity::class.java,
                CarIdentifiActivity::class.java, ImpowerActivity::class.java,OpenRoomRecordActivity::class.java,Home_Activity::class.java,
                 RoomWisdomActivity::class.java,MonitorListActivity::class.java,MoreIconActivity::class.java)
            // These options are only applied on the Glide branch.
            val options = RequestOptions()
            // The trailing else pairs with this if, not with the for loop. Codes up to 10000 use
            // the local table, and any higher code uses the remote URL.
            if (it.app_icon_code<=10000)
            for (i in list.indices){
                // This is a linear search that stops at the first match. A code of 10000 or less
                // that is not in the table sets no image, so the view keeps whatever drawable it
                // already had.
                if (it.app_icon_code==list[i]){
                    val view = helper.getView<ImageView>(R.id.item_grid_img)!!
                    view.setImageResource(icos[i])

                    break
                }
            }
            else{
                // The grey color fills the view while the image loads and stays there if the load
                // fails.
                options.placeholder(R.color.color_hui_btn)
                 options.error(R.color.color_hui_btn)
                Glide.with(context).load(it.icon_url).apply(options).into( helper.getView<ImageView>(R.id.item_grid_img)!!)

            }
            // The name is set whichever branch chose the image.
            helper.setText(R.id.item_grid_name,it.icon_name)
        }
    }
}
