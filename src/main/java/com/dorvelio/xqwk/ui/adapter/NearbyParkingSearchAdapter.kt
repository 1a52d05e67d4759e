/*
 * Fills one text view per row with the car park name from a search result; a null entry is
 * skipped, so its row keeps whatever text it was bound with before.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.NearbyParkingSearchBean

class NearbyParkingSearchAdapter(val context:Context,datas:MutableList<NearbyParkingSearchBean.ParkingnamelistBean>)
    :BaseQuickAdapter<NearbyParkingSearchBean.ParkingnamelistBean,BaseViewHolder>(R.layout.recycle_near_parking_search,datas){

    override fun convert(helper: BaseViewHolder, item: NearbyParkingSearchBean.ParkingnamelistBean?) {
        item?.let {
            helper.setText(R.id.item_tv_near_parking_search,item.parkingname)
        }
    }
}
