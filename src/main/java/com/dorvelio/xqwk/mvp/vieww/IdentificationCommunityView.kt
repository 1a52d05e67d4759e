/*
 * Declares the contract for looking up residential community names by a city and a name string. It
 * returns an IdentificationCityVillages, or a nullable message with an integer code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.IdentificationCityVillages
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface IdentificationCommunityView {
    interface View : IBaseView {
        fun getCommunitySuccess(result: IdentificationCityVillages)

        fun getCommunityFailed(errorMessage: String?, errorCode: Int)

    }

    interface Presenter : IPresenter<View> {
        //        获取小区名称
        fun getCommunity(city: String,vname:String)

    }
}
