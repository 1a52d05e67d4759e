/*
 * Declares the contract for loading room member identity data for a user id, with a success
 * callback and a failure callback on the view.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import org.linphone.core.CoreException

interface GetRoomMessageView {
    interface View : IBaseView {
        /**
         * The Throws annotation makes Java callers of this callback handle or declare the checked
         * linphone CoreException; Kotlin callers are not forced to.
         */
        @Throws(CoreException::class)
        fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean)

        fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int)

    }

    interface Presenter : IPresenter<GetRoomMessageView.View> {
        //        获取房间人员身份信息
        fun getImpowerRoomMessage(userId: String)

    }
}
