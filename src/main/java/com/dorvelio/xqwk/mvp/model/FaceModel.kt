/*
 * Handles a user's face images through RetrofitManager.service, covering upload, replacement,
 * single-image deletion and listing. Each method hands its arguments straight to the service and
 * applies SchedulerUtils.ioToMain() to the returned Observable, keeping no state between calls.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.FaceListBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

import okhttp3.MultipartBody

/**
 * des 人脸信息的业务逻辑实现类
 */
class FaceModel {

    /**
     * 上传人脸信息
     */
    fun putFace(putFaceMap: List<MultipartBody.Part>):Observable<UserMessageSetSuccess>{
        return RetrofitManager.service.putFace(putFaceMap).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 修改人脸信息
     */
    fun changeFace(uid: String ,putFaceMap: List<MultipartBody.Part>):Observable<UserMessageSetSuccess>{
        // Unlike putFace, this names the target by uid alongside the new multipart parts.
        return RetrofitManager.service.changeFace(uid,putFaceMap).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 选择单个人脸图像进行删除
     */
    fun deleteFaceItem(uid: String,imgName:String):Observable<UserMessageSetSuccess>{
        // Only the one image named by imgName under uid is targeted.
        return RetrofitManager.service.deleteFaceItem(uid,imgName).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取人脸列表
     */
    fun getFaceList(userId:String):Observable<FaceListBean>{
        return RetrofitManager.service.getFaceList(userId).compose(SchedulerUtils.ioToMain())
    }
}
