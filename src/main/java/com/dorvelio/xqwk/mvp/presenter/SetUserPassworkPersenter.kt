/*
 * Sends token, authcode and password through SetUserPhonePasworkModel and shows loading on the
 * attached view while the request runs. Only a response with code 0 reaches
 * setSecondPassworkSuccess. A nonzero server code and a failed stream both end in
 * setSecondPassworkFailed with a message and code, so the view handles failures in a single place.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.SetUserPhonePasworkModel
import com.dorvelio.xqwk.mvp.vieww.SetUserPhonePassworkView
import com.dorvelio.xqwk.util.ExceptionHandle

/**
 * 设置二级密码
 * */
class SetUserPassworkPersenter :BasePresenter<SetUserPhonePassworkView.viewPasswork> (),SetUserPhonePassworkView.passworkPresenter{

    private val setUserPasworkModel by lazy {
        SetUserPhonePasworkModel()
    }

    override fun setSecondPasswork(token: String, authcode: String, password: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
                setUserPasworkModel.setSecondPasswork(token,authcode,password)
                        .subscribe(
                                {
                                    // If the view has detached by the time the result arrives, the
                                    // safe call skips both dismissLoading and the callback.
                                    mRootView?.run {
                                        dismissLoading()
                                        if (it.code == 0) {
                                            setSecondPassworkSuccess(it)
                                        } else {
                                            setSecondPassworkFailed(it.msg, it.code)
                                        }
                                    }
                                },
                                {
                                    mRootView?.run {
                                        dismissLoading()
                                        setSecondPassworkFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                                    }
                                }
                        )
        )
    }

}
