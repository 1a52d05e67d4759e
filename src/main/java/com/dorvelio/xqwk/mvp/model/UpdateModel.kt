/*
 * Requests app update information with the caller's parameter map and returns the service's
 * Observable after ioToMain, with nothing cached.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.UpdateBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class UpdateModel {
    fun getappUpdateMessage(upadateMap: Map<String, String>): Observable<UpdateBean> {
        return RetrofitManager.service.getappUpdateMessage(upadateMap)
                .compose(SchedulerUtils.ioToMain())
    }

}
