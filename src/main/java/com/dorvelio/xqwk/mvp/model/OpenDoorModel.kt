/*
 * Forwards door-related requests to RetrofitManager.service and returns each stream composed with
 * SchedulerUtils.ioToMain(). The requests cover a user's door message, the open-door record list,
 * uploading a record, opening a door, and the QR room address and room list. Every argument is
 * passed through unchanged.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.retrofit.RetrofitManager
import retrofit2.http.QueryMap

/**
 * Stateless. getOpenDoorRecordList forwards to the service method named getOpenDoorList, so trace
 * the request under that name.
 */
class OpenDoorModel {

    //手机扫描开门
    fun getDoorMessage(userId: String) =
             RetrofitManager.service.getDoorMessage(userId).compose(SchedulerUtils.ioToMain())


    //返回开门记录
    fun getOpenDoorRecordList(@QueryMap opendoorRecordListMap:Map<String,String>)=
            RetrofitManager.service.getOpenDoorList(opendoorRecordListMap).compose(SchedulerUtils.ioToMain())


    //将开门记录返回服务器
    fun putOpenDoorRecord(putOpenDoorRecordMap:Map<String,String>)=
            RetrofitManager.service.putOpenDoorRecord(putOpenDoorRecordMap).compose(SchedulerUtils.ioToMain())


    //开门
    fun openDoor(openDoorMap:Map<String,String>)=
            RetrofitManager.service.openDoor(openDoorMap).compose(SchedulerUtils.ioToMain())

    //获取二维码开门的房屋地址
    fun getQrOpenRoomUrl(uid: String,openRoomListUrlMap:Map<String,String>) =
            RetrofitManager.service.getQrOpenRoomUrl(uid,openRoomListUrlMap).compose(SchedulerUtils.ioToMain())

    //获取二维码地址列表
    fun getQrOpenRoomList(userid: String,openRoomListMap:Map<String,String>) =
            RetrofitManager.service.getQrOpenRoomList(userid,openRoomListMap).compose(SchedulerUtils.ioToMain())
}
