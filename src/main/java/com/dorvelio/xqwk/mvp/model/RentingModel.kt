/*
 * Handles tenant-side entries: fetching them, adding or editing them from multipart parts,
 * deleting one by id, and changing a house's status. Each method forwards its arguments unchanged
 * to the same-named RetrofitManager.service call and composes the result with
 * SchedulerUtils.ioToMain().
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.retrofit.RetrofitManager
import okhttp3.MultipartBody

/**
 * Add and change take List<MultipartBody.Part>, so the caller must build every field and file. The
 * other methods take string maps.
 */
class RentingModel {

    //房客端拉取信息
    fun getRentingMessage(rentingMessageMap:Map<String,String>) =
            RetrofitManager.service.getRentingMessage(rentingMessageMap).compose(SchedulerUtils.ioToMain())

    //添加房客端信息
    fun addRentingMessage(addRentingBody:List<MultipartBody.Part>) =
            RetrofitManager.service.addRentingMessage(addRentingBody).compose(SchedulerUtils.ioToMain())

    //删除房客端信息
    fun deleteRentingMessage(messageId: String,deleteRentingMap:Map<String,String>) =
            RetrofitManager.service.deleteRentingMessage(messageId,deleteRentingMap).compose(SchedulerUtils.ioToMain())

    //修改房源状态信息
    fun changeHouseStatusMessage(houseMessageId: String,changeHouseStatusMap:Map<String,String>) =
            RetrofitManager.service.changeHouseStatusMessage(houseMessageId,changeHouseStatusMap).compose(SchedulerUtils.ioToMain())

    //修改房客端信息
    fun changeRentingMessage(roomMessageId: String,changeRentingMessageMap:List<MultipartBody.Part>) =
            RetrofitManager.service.changeRentingMessage(roomMessageId,changeRentingMessageMap).compose(SchedulerUtils.ioToMain())
}
