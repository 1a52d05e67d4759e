/*
 * MVP contract for sending a message token as a string map; success carries a
 * UserMessageSetSuccess, and failure carries an error message and code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface putTokenView {
    interface View : IBaseView {
        fun putMessageTokenSuccess(result: UserMessageSetSuccess)
        fun putMessageTokenFailed(errorMessage: String?, errorCode: Int)
    }

    interface Presenter : IPresenter<View> {
        fun putMessageToken(messageTokenMap: Map<String, String>)
    }

}
