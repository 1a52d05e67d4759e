/*
 * Declares the contract for the home screen's two independent loads, the banner and the home
 * content, each driven by its own string map. Both success callbacks take the same HomeMessageBean
 * type, so only the callback name separates the two results.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.HomeMessageBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface HomeMessageView {

    interface View : IBaseView {

        //        获取首页轮播图信息
        fun getBannerMessageSuccess(result: HomeMessageBean)

        fun getBannerMessageFailed(errorMessage: String?, errorCode: Int)

        //        获取首页信息
        fun getHomeMessageSuccess(result: HomeMessageBean)

        fun getHomeMessageFailed(errorMessage: String?, errorCode: Int)

    }

    interface Presenter : IPresenter<View> {
        //        获取首页轮播图信息
        fun getBannerMessage(getHomeBannerMessagePut: Map<String, String>)

        //        获取首页信息
        fun getHomeMessage(getHomeMessagePut: Map<String,String>)
    }
}
