/*
 * Feeds the home screen with main content, banner content, notification counts and the user's
 * permission state, each fetched through RetrofitManager.service with SchedulerUtils.ioToMain()
 * composed on. No fields are kept, so these calls are independent of one another.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.HomeMessageBean
import com.dorvelio.xqwk.bean.NotificationCountBean
import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

/**
 * 关于主界面的实现类
 */
class HomeModel {
    /**
     * 获取主界面的信息
     */
    fun getHomeMessage(HomeMessageMap: Map<String,String>): Observable<HomeMessageBean> {
        return RetrofitManager.service.getHomeMessage(HomeMessageMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * 获取Bannner界面的信息
    */
    fun getBannerMessage(BannerMessageMap: Map<String,String>): Observable<HomeMessageBean> {
        // Banner data comes back as the same HomeMessageBean type that getHomeMessage returns.
        return RetrofitManager.service.getBannerMessage(BannerMessageMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * 获取获取提示的各种信息
     */
    fun getNotificationCount(userId:String):Observable<NotificationCountBean>{
        return RetrofitManager.service.getNotificationCount(userId).compose(SchedulerUtils.ioToMain())
    }
    /**
     * 获取用户的权限状态
     */
    fun getUserPermissionStatue(userId:String,villageid :String?):Observable<UserPermissionBean>{
        // villageid may be null and is forwarded as is; this method does no null check.
        return RetrofitManager.service.getUserPermissionStatue(userId,villageid).compose(SchedulerUtils.ioToMain())
    }

}
