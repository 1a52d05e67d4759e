/*
 * Wraps two account-change requests, a mobile number change and a second password set, each
 * returning the service's response stream after the ioToMain transformer; the class keeps no
 * state.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager
import io.reactivex.Observable

class SetUserPhonePasworkModel {
    fun changePhone(userId: String,token: String,authcode:String,mobile:String): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.changePhone(userId,token, authcode, mobile)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Forwards to the service's setPassworkTwo and, unlike changePhone, takes no userId, only the
     * token.
     */
    fun setSecondPasswork(token: String,authcode:String,password:String): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.setPassworkTwo(token, authcode, password)
                .compose(SchedulerUtils.ioToMain() )
    }
}
