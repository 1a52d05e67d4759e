/*
 * Pairs a presenter that submits an order as a prebuilt okhttp RequestBody with a View callback
 * that receives an OrderSuccessBean.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.OrderSuccessBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.RequestBody

interface OrderView {
    interface View :IBaseView{
        fun putOrderSuccess(result: OrderSuccessBean)
    }

    interface Presenter : IPresenter<View>{
        fun putOrder(putOrderMap: RequestBody)
    }
}
