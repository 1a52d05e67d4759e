/*
 * Exposes six calls on RetrofitManager.service as expression-bodied functions, each composing
 * SchedulerUtils.ioToMain() onto the returned Observable. Buildings are fetched by village and
 * floors by unit id, while person type and identify-show data are looked up by house id. Nothing
 * is stored between calls, so the caller decides the order of the lookups.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.IdentificathionBuding
import com.dorvelio.xqwk.bean.IdentificationGetFoors
import com.dorvelio.xqwk.bean.ImgFileBean
import com.dorvelio.xqwk.bean.PersonIdentifyTypeBean
import com.dorvelio.xqwk.bean.PersonIdentifyshowBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

import okhttp3.MultipartBody

class IndentificationRequestModelImpl {
    fun getBuildings(village: String): Observable<IdentificathionBuding> = RetrofitManager.service
            .getBuilding(village)
            .compose(SchedulerUtils.ioToMain())

    fun getFloors(unitId: String): Observable<IdentificationGetFoors> = RetrofitManager.service
            .getfloor(unitId)
            .compose(SchedulerUtils.ioToMain())

    /**
     * The caller builds the multipart parts, and they are sent as given; this class neither adds
     * nor checks any part.
     */
    fun putIdentificationMessage(message: List<MultipartBody.Part>): Observable<UserMessageSetSuccess> = RetrofitManager.service
            .putIdentificationMessage(message).compose(SchedulerUtils.ioToMain())

    fun getPersonType(houseid: String): Observable<PersonIdentifyTypeBean> = RetrofitManager.service
            .getPersonType(houseid).compose(SchedulerUtils.ioToMain())

    fun getIdentifyShow(houseid: String, user_type: String): Observable<PersonIdentifyshowBean> = RetrofitManager.service
            .getIdentifyShow(houseid,user_type).compose(SchedulerUtils.ioToMain())

    /**
     * This uses the same multipart form as putIdentificationMessage but yields an ImgFileBean
     * instead of a status result.
     */
    fun postImageFile(message: List<MultipartBody.Part>): Observable<ImgFileBean> = RetrofitManager.service
            .postImageFile(message).compose(SchedulerUtils.ioToMain())
}
