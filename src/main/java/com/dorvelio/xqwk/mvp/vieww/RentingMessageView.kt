/*
 * Pairs a presenter request for renting data, built from a string parameter map, with View
 * callbacks for a RentingMessageBean or a nullable message and an error code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.RentingMessageBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface RentingMessageView {
    interface View : IBaseView{
        fun getRentingSuccess(result: RentingMessageBean)
        fun getRentingFailed(errorMessage: String?, errorCode: Int)
    }

    interface Presenter : IPresenter<View>{
        fun getRentingMessage(rentingMessageMap: Map<String, String>)
    }

}
