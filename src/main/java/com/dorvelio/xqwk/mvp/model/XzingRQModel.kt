/*
 * Fetches QR data for a user id from RetrofitManager.service and returns that Observable after the
 * ioToMain scheduler transformer, without subscribing.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.XzingRQBean
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class XzingRQModel {
    fun getQRmessage(userId: String): Observable<XzingRQBean> {
        return RetrofitManager.service.getQRmessage(userId)
                .compose(SchedulerUtils.ioToMain())
    }
}
