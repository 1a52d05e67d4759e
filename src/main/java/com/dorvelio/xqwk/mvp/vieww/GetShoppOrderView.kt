/*
 * Declares the contract for loading order information for one user id. The view declares only a
 * success callback taking an OrderMessageBean, so failures have only the inherited showError.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.OrderMessageBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import retrofit2.http.Path

interface GetShoppOrderView {

    interface View : IBaseView {

//        获取订单信息
        fun getOrderMessageSuccess(result: OrderMessageBean)

    }

    interface Presenter : IPresenter<View> {
        //        获取订单信息
        fun getOrderMessage(@Path("userid") userId: String)

    }
}
