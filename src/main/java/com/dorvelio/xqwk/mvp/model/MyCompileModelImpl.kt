/*
 * Reads and writes a user's profile through RetrofitManager.service: getMyCompile calls
 * getPersentMessage, and setMyCompile sends multipart parts through setPersentMessage. Both take
 * an id and compose SchedulerUtils.ioToMain() onto the result.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.UserMessage
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

import okhttp3.MultipartBody

class MyCompileModelImpl {
    fun getMyCompile(id: String): Observable<UserMessage> {
        return RetrofitManager.service.getPersentMessage(id).compose(SchedulerUtils.ioToMain())
    }
    fun setMyCompile(id: String,part: List<MultipartBody.Part>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.setPersentMessage(id,part).compose(SchedulerUtils.ioToMain())
    }
}
