/*
 * Wraps six calls on the shared RetrofitManager.service, and each returns the service's Observable
 * with SchedulerUtils.ioToMain() applied through compose. The class holds no state and subscribes
 * to nothing, so callers subscribe and handle results and errors themselves. Arguments, including
 * the maps, are forwarded unchanged, with no checks for empty values.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.ImpowerMessageBean
import com.dorvelio.xqwk.bean.PersonTypeBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

class ImpowerModel {

    fun getImpowerMessage(userId: String): Observable<ImpowerMessageBean> {
        return RetrofitManager.service.getImpowermessage(userId).compose(SchedulerUtils.ioToMain())
    }
    fun getImpowerRoomMessage(userId: String): Observable<ImpowerIdentifiBean> {
        return RetrofitManager.service.getImpowerroommessage(userId).compose(SchedulerUtils.ioToMain())
    }
    fun putImpowerCertified(putImpowerCertifiedMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.putImpowerCertified(putImpowerCertifiedMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * Id selects the record and the map carries the remaining fields; both reach putImpowerEndTime
     * in that order.
     */
    fun putImpowerEndTime(Id: String, putImpowerEndTimeMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.putImpowerEndTime(Id,putImpowerEndTimeMap).compose(SchedulerUtils.ioToMain())
    }
    fun deleteImpowerIdentifi( userId: String, deleteImpowerMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.deleteImpowerIdentifi(userId,deleteImpowerMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * This lookup is keyed by a room id, unlike the user-id lookups above.
     */
    fun getPasonType(roomid: String): Observable<PersonTypeBean> {
        return RetrofitManager.service.getPasonType(roomid).compose(SchedulerUtils.ioToMain())
    }
}
