/*
 * Wraps two vehicle calls on RetrofitManager.service, one fetching a user's vehicle info and one
 * deleting a vehicle by id. The class keeps no state, so the calls need no order, and subscribing
 * is left to the caller.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.CarIdentificationBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

/**
 * des 车辆识别
 */
class CarIdentifiModel {

    /**
     * 获取车辆识别信息
     */
    fun getCarIdentificationMessage(userId:String ): Observable<CarIdentificationBean> {
        return RetrofitManager.service.getCarIdentifi(userId).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 删除车辆信息
     */
    fun deleteCarIdentification(carid: String ,deleteCarMap: Map<String, String>): Observable<UserMessageSetSuccess> {
        // carid and deleteCarMap are handed to the service unchanged, with
        // SchedulerUtils.ioToMain() composed on the result.
        return RetrofitManager.service.deleteCarIdentifi(carid,deleteCarMap).compose(SchedulerUtils.ioToMain())
    }

}
