/*
 * Binds each bill record to the recycle_trading_record row. It picks an icon and a label from
 * tradeType and shows the paid amount with a leading minus sign.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.bean.TradingRecordBean

/**
 * 我的交易记录
 */
class TradingRecordAdapter(val context: Context, datas: List<TradingRecordBean.BilllistBean>) : BaseQuickAdapter<TradingRecordBean.BilllistBean, BaseViewHolder>(R.layout.recycle_trading_record, datas) {


    override fun convert(helper: BaseViewHolder, item: TradingRecordBean.BilllistBean?) {
        item?.apply {

            val resources = BaseApplication.context.resources

            // The defaults cover any tradeType other than 1, 2 or 3: the label stays 停车缴费 and img
            // stays 0, which setImageResource treats as no image. Type 1 only changes the icon,
            // because the default label already fits it.
            var img = 0
            var data = "停车缴费"
            when (tradeType) {
                1 -> {
                    img = R.mipmap.ic_rcy_trading_car
                }
                2 -> {
                    img = R.mipmap.ic_rcy_trading_month_car
                    data = "月租充值"
                }
                3 -> {
                    img = R.mipmap.ic_rcy_trading_livice
                    data = "物业缴费"
                }
            }

            // The amount is prefixed without formatting, so a paidin of 12.5 shows as -12.5.
            helper.setText(R.id.tv_pay_type, data)
                    ?.setText(R.id.tv_pay_time, payTime)
                    ?.setText(R.id.tv_trading_pay_cost, "-$paidin")
                    ?.setImageResource(R.id.img_trading_ic, img)
        }
    }
}
