/*
 * Queries nearby parking through RetrofitManager.service, with one call for the general list and
 * one for searches. Each takes a string map that is forwarded unchanged, composes
 * SchedulerUtils.ioToMain(), and leaves subscribing to the caller.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.NearbyParkingBean
import com.dorvelio.xqwk.bean.NearbyParkingSearchBean
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

class NearbyParkingModel {
    fun getNearbyParking(nearbyParkingMap: Map<String, String>): Observable<NearbyParkingBean> {
        return RetrofitManager.service.getNearbyPacking(nearbyParkingMap).compose(SchedulerUtils.ioToMain())
    }
    fun getNearbyParkingSearch(nearbyParkingSearchMap: Map<String, String>): Observable<NearbyParkingSearchBean> {
        return RetrofitManager.service.getNearbyPackingSearch(nearbyParkingSearchMap).compose(SchedulerUtils.ioToMain())
    }
}
