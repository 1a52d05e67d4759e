/*
 * Looks up residential communities for a city and name query through RetrofitManager.service.
 */
package com.dorvelio.xqwk.mvp.model

import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.bean.IdentificationCityVillages
import com.dorvelio.xqwk.retrofit.RetrofitManager

import io.reactivex.Observable

//获取小区的列表的类
class IdentificationCommunityModelImpl{
    /**
     * 获取小区信息
     */
    fun getCommunity(city :String ,vname:String):Observable<IdentificationCityVillages>{
        // city and vname are forwarded unchanged; this class does no filtering or validation.
        return  RetrofitManager.service.getCommunity(city,vname).compose(SchedulerUtils.ioToMain())
    }



}
