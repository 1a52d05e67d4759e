/*
 * Looks up month-card prepaid data for a user id through RetrofitManager.service and returns the
 * Observable, unsubscribed, with SchedulerUtils.ioToMain() composed.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.MonthCardPrepaidBean
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

class MonthCardPrepaidModel {
    fun getMonthCardPrepaid(userid: String): Observable<MonthCardPrepaidBean> {
        return RetrofitManager.service.getMonthCardPrepaid(userid).compose(SchedulerUtils.ioToMain())
    }
}
