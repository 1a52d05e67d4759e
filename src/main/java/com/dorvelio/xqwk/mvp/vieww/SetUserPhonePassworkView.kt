/*
 * Holds two independent view and presenter pairs. phonePresenter is typed to viewPhone and changes
 * the mobile number using user id, token and authcode. passworkPresenter is typed to viewPasswork,
 * and its setSecondPasswork takes token, authcode and password.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface SetUserPhonePassworkView {
    interface viewPhone : IBaseView{
        fun changePhoneSuccess(result: UserMessageSetSuccess)
        fun changePhoneFailed(errorMessage: String?, errorCode: Int)
    }

    interface viewPasswork :IBaseView{
        fun setSecondPassworkSuccess(result: UserMessageSetSuccess)
        fun setSecondPassworkFailed(errorMessage: String?, errorCode: Int)
    }

    interface phonePresenter : IPresenter<viewPhone>{
        fun changePhone(userId: String, token:String, authcode:String, mobile:String)
    }

    interface passworkPresenter  :IPresenter<viewPasswork>{
        fun setSecondPasswork(token: String, authcode: String, password: String)
    }
}
