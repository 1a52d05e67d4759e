/*
 * Binds each nearby car park entry to one row, writing its name, distance and remaining space
 * count into three text views exactly as received, with no formatting or unit added.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.NearbyParkingBean

class NearbyParkingAdapter(val context: Context,datas:MutableList<NearbyParkingBean.ParkinglistBean>):
    BaseQuickAdapter<NearbyParkingBean.ParkinglistBean,BaseViewHolder>(R.layout.recycle_nearby_parking,datas){

    override fun convert(helper: BaseViewHolder, item: NearbyParkingBean.ParkinglistBean) {
       helper.setText(R.id.tv_near_park_name,item.parkingname)
       helper.setText(R.id.tv_naer_park_distance,item.distance)
       helper.setText(R.id.tv_near_park_space,item.remaincarnum)
    }
}
