/*
 * Gathers the community feed calls for reading posts and replies and for writing comments, likes,
 * replies, complaints and activity applications. Each method forwards its arguments unchanged to
 * the matching RetrofitManager.service call and composes SchedulerUtils.ioToMain() onto the
 * Observable it gets back. The class has no fields, so the methods share no state and can be
 * called in any order. Building the maps and subscribing are left to the caller.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.AddActivityListBean
import com.dorvelio.xqwk.bean.ApplyActivitySuccessBean
import com.dorvelio.xqwk.bean.CommunityChatBean
import com.dorvelio.xqwk.bean.PutPraiseSuccess
import com.dorvelio.xqwk.bean.RevertListBean
import com.dorvelio.xqwk.bean.RevertSuccessBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

import okhttp3.MultipartBody

/**
 * 社区聊天的Model层的实现是实现类
 */
class CommunityChatModel {
    /**
     * 获取社区聊天的信息
     */
    fun getCommunityList(userid:String,getCommunityListMap:Map<String,String>): Observable<CommunityChatBean> {
        // userid goes as its own argument next to the query map, not inside it.
        return RetrofitManager.service.getCommunityList(userid,getCommunityListMap).compose(SchedulerUtils.ioToMain())
    }
    //二级评论列表
    fun getReverList(getReverListMap:Map<String,String>):Observable<RevertListBean>{
        return RetrofitManager.service.getReverList(getReverListMap).compose(SchedulerUtils.ioToMain())
    }
    //发布评论
    fun postCommunityComment(postCommunityMap:List<MultipartBody.Part>): Observable<UserMessageSetSuccess> {
        // Despite its name, postCommunityMap is a list of multipart parts, not a map.
        return RetrofitManager.service.postCommunityComment(postCommunityMap).compose(SchedulerUtils.ioToMain())
    }

    //点赞
    fun postPraise(postPraiseMap:Map<String,String>):Observable<PutPraiseSuccess>{
        // Praise returns PutPraiseSuccess rather than the UserMessageSetSuccess used by comments
        // and complaints.
        return RetrofitManager.service.postPraise(postPraiseMap).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 回复
     */
    fun postRevertSecon(postRevertSeconMap:Map<String,String> ): Observable<RevertSuccessBean> {
        return RetrofitManager.service.postRevertSecon(postRevertSeconMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * 再次回复
     */
    fun postRevertFrish(postRevertFrishMap:Map<String,String> ): Observable<RevertSuccessBean> {
        // postRevertSecon and postRevertFrish both yield RevertSuccessBean; only the service
        // method they call differs.
        return RetrofitManager.service.postRevertFrish(postRevertFrishMap).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 投诉
     */
    fun postComplaint(postComplaintMap:Map<String,String> ): Observable<UserMessageSetSuccess> {
        return RetrofitManager.service.postComplaint(postComplaintMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * 删除投诉
     */
    fun deleteComplaint(uuid_complaint:String,deleteComplaintMap:Map<String,String> ): Observable<UserMessageSetSuccess> {
        // The complaint uuid is passed apart from the map of other fields.
        return RetrofitManager.service.deleteComplaint(uuid_complaint,deleteComplaintMap).compose(SchedulerUtils.ioToMain())
    }
    /**
     * 活动列表
     */
    fun getAddActivityList(getAddActivityListMap:Map<String,String> ): Observable<AddActivityListBean> {
        return RetrofitManager.service.getAddActivityList(getAddActivityListMap).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 申请活动
     */
    fun postActivityApply(postActivityApplyMap:Map<String,String>):Observable<ApplyActivitySuccessBean>{
        return RetrofitManager.service.postActivityApply(postActivityApplyMap).compose(SchedulerUtils.ioToMain())
    }

}
