/*
 * MVP contract for fetching visitor pass details from a user id plus a string map of query
 * parameters, with View success and failure callbacks.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.VisitorPassBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface VisitorPassMessageView {
    interface View : IBaseView {
        fun getVisitorPassMessageSuccess(result: VisitorPassBean)
        fun getVisitorPassMessageFailed(errorMessage: String?, errorCode: Int)
    }

    interface Presenter : IPresenter<View> {
        fun getVisitorPassMessage(userId: String,getVisitorMap: Map<String, String>)
    }
}
