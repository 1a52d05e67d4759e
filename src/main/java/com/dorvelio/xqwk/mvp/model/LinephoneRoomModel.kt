/*
 * Forwards four room and device requests to RetrofitManager.service and applies
 * SchedulerUtils.ioToMain() to each returned Observable; the class keeps no state and never
 * subscribes.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.LinephoneRoomDeviceBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

class LinephoneRoomModel {

    fun getLinephoneRoomList(LinephoneRoomListMap: Map<String, String>): Observable<LinephoneRoomDeviceBean> {
        return RetrofitManager.service.getLinephoneRoomList(LinephoneRoomListMap).compose(SchedulerUtils.ioToMain())
    }
    fun postLinephoneRoom( LinephoneRoomMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.postLinephoneRoom(LinephoneRoomMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * Both delete calls take the target id separately from the map of extra fields and pass them
     * to the service in that order.
     */
    fun deleteDevice( deviceid: String, deleteDeviceMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.deleteDevice(deviceid,deleteDeviceMap).compose(SchedulerUtils.ioToMain())
    }
    fun deleteCarIdentification( carid: String, deleteCarMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        // The service method called here is deleteCarIdentifi, so this wrapper's name differs from
        // the call it makes.
        return RetrofitManager.service.deleteCarIdentifi(carid,deleteCarMap).compose(SchedulerUtils.ioToMain())
    }
}
