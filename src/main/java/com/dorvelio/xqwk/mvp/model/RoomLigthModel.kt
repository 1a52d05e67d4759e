/*
 * Adds, deletes and lists room lights through RetrofitManager.service, with each call composed
 * with SchedulerUtils.ioToMain() before it is returned.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.retrofit.RetrofitManager

/**
 * Adding needs only a map. Deleting takes a room id and listing takes a house id, each followed by
 * a map that is passed through unchanged.
 */
class RoomLigthModel {

    //增加室内灯
    fun postRoomLightAdd(roomLightAddMap:Map<String,String>) =
            RetrofitManager.service.postRoomLightAdd(roomLightAddMap).compose(SchedulerUtils.ioToMain())

    //删除室内灯
    fun deleteRoomLight(roomid: String,deletedeleteRoomLightMap:Map<String,String>) =
            RetrofitManager.service.deleteRoomLight(roomid,deletedeleteRoomLightMap).compose(SchedulerUtils.ioToMain())


    //获取室内灯列表
    fun getRoomLightList(houseid: String,getReverListMap:Map<String,String>) =
            RetrofitManager.service.getRoomLightList(houseid,getReverListMap).compose(SchedulerUtils.ioToMain())

}
