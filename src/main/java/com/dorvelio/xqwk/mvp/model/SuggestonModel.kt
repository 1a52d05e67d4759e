/*
 * Submits feedback as a caller-built list of multipart parts, so text fields and files travel
 * together, and returns the service's stream after the ioToMain transformer.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable
import okhttp3.MultipartBody

class SuggestonModel {
    fun putSuggestion(putSuggestionMap: List<MultipartBody.Part>): Observable<UserMessageSetSuccess> {
       return RetrofitManager.service.putSuggestion(putSuggestionMap)
                .compose(SchedulerUtils.ioToMain())
    }

}
