/*
 * MVP contract for fetching app update details from a string parameter map, with success and
 * failure callbacks on the View.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UpdateBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface UpdateView {

    interface View : IBaseView {
        fun getappUpdateMessageSuccess(result: UpdateBean)
        fun getappUpdateMessageFailed(errorMessage: String?, errorCode: Int)
    }

    interface Presenter : IPresenter<View> {
        fun getappUpdateMessage(upadateMap: Map<String, String>)
    }

}
