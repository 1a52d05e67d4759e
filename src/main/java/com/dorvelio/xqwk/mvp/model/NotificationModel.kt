/*
 * Wraps three notification requests to RetrofitManager.service: listing a user's notices, fetching
 * one notice by content id, and deleting one by message id. Each also takes a string map of extra
 * fields.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.retrofit.RetrofitManager

/**
 * Holds no state. Each method is one expression whose return type is inferred from the matching
 * service method, so changing that service signature changes what callers get.
 */
class NotificationModel {

     //获取社区通知列表
    fun getNotification(userId: String,notificationMap:Map<String,String>) =
            RetrofitManager.service.getNotification(userId,notificationMap).compose(SchedulerUtils.ioToMain())

    //获取单个通知具体内容
    fun getNotificationMessage(contentId: String,notificationMessageMap:Map<String,String>) =
            RetrofitManager.service.getNotificationMessage(contentId,notificationMessageMap).compose(SchedulerUtils.ioToMain())

    //删除社区通知
    fun deleteNotification(messageId: String,deleteNotificationMap:Map<String,String>) =
            RetrofitManager.service.deleteNotification(messageId,deleteNotificationMap).compose(SchedulerUtils.ioToMain())

}
