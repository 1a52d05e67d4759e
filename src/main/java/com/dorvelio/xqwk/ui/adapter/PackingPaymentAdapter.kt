/*
 * Binds rows of cars awaiting a parking payment, showing plate, cost with a yuan suffix, entry
 * time and car park name, and sends pay button taps to the adapter's child-click listener.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.PackingPaymentBean

class PackingPaymentAdapter(val context: Context,datas:MutableList<PackingPaymentBean.DataBean.CertifiedlistBean>)
    : BaseQuickAdapter<PackingPaymentBean.DataBean.CertifiedlistBean,BaseViewHolder>(R.layout.recycle_identifi_parking_payment,datas){

    override fun convert(
        helper: BaseViewHolder,
        item: PackingPaymentBean.DataBean.CertifiedlistBean?
    ) {
        // A null entry is not skipped: each labelled field then shows its label followed by the
        // text null.
        helper.setText(R.id.item_tv_park_payment_carno,item?.carno)
            ?.setText(R.id.item_tv_park_payment_number,"${item?.cost}元")
            ?.setText(R.id.item_tv_park_payment_parking_time,"入场时间："+item?.intime)
            ?.setText(R.id.item_tv_park_payment_parking_name,"车场名称："+item?.parkingname)
            ?.addOnClickListener(R.id.item_btn_park_payment_parking_money)
    }
}
