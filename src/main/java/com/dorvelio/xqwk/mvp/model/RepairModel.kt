/*
 * Drives the repair center requests to RetrofitManager.service: fetch a user's entries, submit a
 * new one, delete or edit one by order id, rate it and send a reminder. Each method forwards its
 * arguments to the service call of the same name, except remiderRepairMessage, which uses that
 * spelling on both sides. Each result is composed with SchedulerUtils.ioToMain().
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.retrofit.RetrofitManager
import okhttp3.MultipartBody

/**
 * Submitting and editing take multipart parts that the caller builds, and the rest take a string
 * map. Every method except submit takes an id as its first argument.
 */
class RepairModel {
    //维修中心信息拉取
    fun getRepairMessage(userId: String,repairMessageMap:Map<String,String>) =
            RetrofitManager.service.getRepairMessage(userId,repairMessageMap).compose(SchedulerUtils.ioToMain())

    //维修中心信息提交
    fun addRepairMessage(addRepairMessageMap:List<MultipartBody.Part>) =
            RetrofitManager.service.addRepairMessage(addRepairMessageMap).compose(SchedulerUtils.ioToMain())

    //维修中心信息删除
    fun deleteRepairMessage(orderid: String,deleteRepairMessageMap:Map<String,String>) =
            RetrofitManager.service.deleteRepairMessage(orderid,deleteRepairMessageMap).compose(SchedulerUtils.ioToMain())

    //维修中心信息修改
    fun changeRepairMessage(orderid: String,changeRepairMessageMap:List<MultipartBody.Part>) =
            RetrofitManager.service.changeRepairMessage(orderid,changeRepairMessageMap).compose(SchedulerUtils.ioToMain())

    //维修中心信息评分
    fun appraiseRepairMessage(messageId: String,appraiseRepairMap:Map<String,String>) =
            RetrofitManager.service.appraiseRepairMessage(messageId,appraiseRepairMap).compose(SchedulerUtils.ioToMain())

    //维修中心催单
    fun remiderRepairMessage(messageId: String,remiderRepairMap:Map<String,String>) =
            RetrofitManager.service.remiderRepairMessage(messageId,remiderRepairMap).compose(SchedulerUtils.ioToMain())

}
