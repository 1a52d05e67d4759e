/*
 * Reads a user's identification records and uploads supporting images for one record, both through
 * RetrofitManager.service with SchedulerUtils.ioToMain() applied.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.IdentificationRecordResulBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

import okhttp3.MultipartBody

/**
 * 关于识别记录
 */
class IdentificationRecordModelImpl{
    /**
     * 获取识别记录的数据
     */
    fun getIdentificationRecord(userid :String ):Observable<IdentificationRecordResulBean>{
        return  RetrofitManager.service.getIdentificationRecordMessage(userid).compose(SchedulerUtils.ioToMain())
    }
    /**
     * 认证记录的图片上传
     */
    fun putAssistIdentify(id:String,part: List<MultipartBody.Part>): Observable<UserMessageSetSuccess> {
        // id selects the record to attach to, while part carries the images as multipart parts.
        return RetrofitManager.service.putAssistIdentify(id,part).compose(SchedulerUtils.ioToMain())
    }
}
