/*
 * Sends a mobile number change through SetUserPhonePasworkModel, together with the user id, token
 * and authcode, and reports back to the attached phone view. Loading is shown first and dismissed
 * on every outcome. Failures go to changePhoneFailed, both for server codes other than 0 and for
 * errors from the stream.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.SetUserPhonePasworkModel
import com.dorvelio.xqwk.mvp.vieww.SetUserPhonePassworkView
import com.dorvelio.xqwk.util.ExceptionHandle

/**
 * 设置手机号
 * */
class SetUserPhonePersenter :BasePresenter<SetUserPhonePassworkView.viewPhone>(),SetUserPhonePassworkView.phonePresenter{

    /**
     * Uses the same model class as the password presenter but holds its own lazily created
     * instance.
     */
    private val setUserPhoneModel by lazy {
        SetUserPhonePasworkModel()
    }

    override fun changePhone(userId: String, token: String, authcode: String, mobile: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                setUserPhoneModel.changePhone(userId, token, authcode, mobile)
                        .subscribe(
                                {
                                    mRootView?.run {
                                        dismissLoading()
                                        if (it.code == 0) {
                                            changePhoneSuccess(it)
                                        } else {
                                            changePhoneFailed(it.msg, it.code)
                                        }
                                    }
                                },
                                {
                                    mRootView?.run {
                                        dismissLoading()
                                        // The handled message is computed before errorCode is
                                        // read, since Kotlin evaluates arguments in order.
                                        changePhoneFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                                    }
                                }
                        )
        )
    }

}
