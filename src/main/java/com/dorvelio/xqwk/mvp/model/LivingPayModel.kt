/*
 * Fetches living-pay data for a user id plus a map of extra request fields from
 * RetrofitManager.service, composing SchedulerUtils.ioToMain(); the map is passed on unchanged.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

class LivingPayModel {
    fun getLivingPayMessage(userId: String, livingPayMessageMap: Map<String, String>): Observable<LivingPayBean> {
        return RetrofitManager.service.getLivingPayMessage(userId,livingPayMessageMap).compose(SchedulerUtils.ioToMain())
    }
}
