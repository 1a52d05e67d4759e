/*
 * Sends feedback fields as a string map through RetrofitManager.service and returns a FeedbackBean
 * Observable.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.FeedbackBean
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

class FeedbackModel {
    /**
     * 添加意见信息
     */
    fun addFeedbackMessage(addFeedbackMap:Map<String,String>):Observable<FeedbackBean>{
        // The map reaches the service unchanged.
        return RetrofitManager.service.addFeedbackMessage(addFeedbackMap).compose(SchedulerUtils.ioToMain())
    }

}
