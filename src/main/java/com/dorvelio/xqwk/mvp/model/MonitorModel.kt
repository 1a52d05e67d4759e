/*
 * Requests a monitor key for a village id from RetrofitManager.service and returns it with
 * SchedulerUtils.ioToMain() composed; no state is kept.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.MonitorKeyBean
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

class MonitorModel {
    fun getMonitorKey(villageid: String): Observable<MonitorKeyBean> {
        return RetrofitManager.service.getMonitorKey(villageid).compose(SchedulerUtils.ioToMain())
    }
}
