/*
 * Sends a message token map to the service and returns the call composed with
 * SchedulerUtils.ioToMain().
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.retrofit.RetrofitManager

class PutTokenModel {

    fun putMessageToken(messageTokenMap:Map<String,String>) =
            RetrofitManager.service.putMessageToken(messageTokenMap).compose(SchedulerUtils.ioToMain())

}
