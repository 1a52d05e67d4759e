/*
 * MVP contract for adding a visitor pass from a map of string fields; the View declares callbacks
 * for the created pass bean or an error message and code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.AddVisitorPassBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface VisitorPassView {
    interface View : IBaseView {
        fun addVisitorPassMessageSuccess(result: AddVisitorPassBean)
        fun addVisitorPassMessageFailed(errorMessage: String?, errorCode: Int)
    }

    interface Presenter : IPresenter<View> {
        fun addVisitorPassMessage(addVisitorPassMessageMap: Map<String, String>)
    }
}
