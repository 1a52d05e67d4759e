/*
 * Submits owner identification as multipart parts through RetrofitManager.service and returns the
 * Observable with SchedulerUtils.ioToMain() applied.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

import okhttp3.MultipartBody

/**
 * des 车主识别
 */
class CarOwnerIdentifiModel {

    /**
     * 提交车主识别信息
     */
    fun addCarOwnerIdentifi(part: List<MultipartBody.Part>): Observable<UserMessageSetSuccess> {
        // The part list is passed on exactly as the caller built it.
        return RetrofitManager.service.addCarOwnerIdentifi(part).compose(SchedulerUtils.ioToMain())
    }
}
