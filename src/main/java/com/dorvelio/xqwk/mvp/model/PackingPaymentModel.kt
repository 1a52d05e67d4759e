/*
 * Fetches parking space details and the amount due for a car number. It also requests WeChat Pay
 * or Alipay payment data from maps the caller fills. Each method returns the service stream
 * composed with SchedulerUtils.ioToMain().
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.retrofit.RetrofitManager

/**
 * Stateless. Only getPackingPaymentMoney takes a bare string, the car number, while the others
 * take a string map.
 */
class PackingPaymentModel {

    //获取车位基本信息
    fun getPackingPaymentMessage(packingPaymentMap:Map<String,String>) =
            RetrofitManager.service.getPackingPaymentMessage(packingPaymentMap).compose(SchedulerUtils.ioToMain())

    //获取支付金额
    fun getPackingPaymentMoney(carNo: String) =
            RetrofitManager.service.getPackingPaymentMoney(carNo).compose(SchedulerUtils.ioToMain())

    //微信支付
    fun getWeiXinPayMessage(weiXinPayMap:Map<String,String>) =
            RetrofitManager.service.getWeiXinPayMessage(weiXinPayMap).compose(SchedulerUtils.ioToMain())

    //支付宝支付
    fun getZiFuBaoPayMessage(ziFuBaoPayMap:Map<String,String>) =
            RetrofitManager.service.getZiFuBaoPayMessage(ziFuBaoPayMap).compose(SchedulerUtils.ioToMain())
}
