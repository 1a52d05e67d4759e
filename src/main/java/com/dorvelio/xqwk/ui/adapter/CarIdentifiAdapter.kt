/*
 * Binds a mutable list of car entries to rows of the recycle_car_identifi layout, showing each
 * car's number and making its delete icon a child click target.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.bean.CarIdentificationBean

class CarIdentifiAdapter(val context: Context, datas: MutableList<CarIdentificationBean.DataBean.CarlistBean>) : BaseQuickAdapter<CarIdentificationBean.DataBean.CarlistBean, BaseViewHolder>(R.layout.recycle_car_identifi, datas) {
    override fun convert(helper: BaseViewHolder, item: CarIdentificationBean.DataBean.CarlistBean?) {
        val res = BaseApplication.context.resources
        if (item != null)
            // A null item leaves the recycled row as it was; otherwise the car number is set, and
            // taps on the delete image go to the adapter's child click listener.
            helper.setText(R.id.item_tv_car_id, item.carno)?.addOnClickListener(R.id.item_img_car_dele)
    }
}
