/*
 * Serves the visitor pass screens through a village data lookup, pass creation and pass listing.
 * Each method forwards its arguments to RetrofitManager.service and returns the stream after
 * ioToMain, with no state kept.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.AddVisitorPassBean
import com.dorvelio.xqwk.bean.VillageBean
import com.dorvelio.xqwk.bean.VisitorPassBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class VisitorPassModel {
    fun getvillageMessage(userId: String): Observable<VillageBean> {
        return RetrofitManager.service.getvillageMessage(userId)
                .compose(SchedulerUtils.ioToMain())
    }

    fun addVisitorPassMessage(addVisitorPassMessageMap: Map<String, String>): Observable<AddVisitorPassBean> {
        return RetrofitManager.service.addVisitorPassMessage(addVisitorPassMessageMap)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The user id goes separately from the map of further query fields, whose keys the service
     * declaration defines.
     */
    fun getVisitorPassMessage(userId: String, VisitorPassMessageMap: Map<String, String>): Observable<VisitorPassBean> {
        return RetrofitManager.service.getVisitorPassMessage(userId, VisitorPassMessageMap)
                .compose(SchedulerUtils.ioToMain())
    }
}
