/*
 * Forwards a caller-built list of multipart parts to the service's createPermitRelase call,
 * composed with SchedulerUtils.ioToMain().
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.retrofit.RetrofitManager
import okhttp3.MultipartBody

class PermitRelaseModel {

    fun createPermitRelase(createPermitRelaseMap:List<MultipartBody.Part>) =
            RetrofitManager.service.createPermitRelase(createPermitRelaseMap).compose(SchedulerUtils.ioToMain())

}
