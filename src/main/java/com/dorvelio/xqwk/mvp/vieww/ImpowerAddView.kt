/*
 * Declares the contract for adding an authorization. The presenter loads room member identity data
 * for a user id and submits an authorization as a string map, and each request has a success
 * callback and a failure callback.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface ImpowerAddView {
    interface View : IBaseView {
        /**
         * Same signature as the success callback in GetRoomMessageView, but without the Throws
         * annotation.
         */
        fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean)

        fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int)

        fun putImpowerCertifiedSuccess(result: UserMessageSetSuccess)

        fun putImpowerCertifiedFailed(errorMessage: String?, errorCode: Int)

    }

    interface Presenter : IPresenter<View> {
        //        获取房间人员身份信息
        fun getImpowerRoomMessage(userId: String)

        fun putImpowerCertified(putImpowerCertifiedMap: Map<String, String>)

    }
}
