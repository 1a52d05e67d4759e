/*
 * Requests an SMS verification code for the attached view. It calls LoginModelImpl.loginGetAthcode
 * with the caller's map and routes a code of 0 to getAuthcodeSuccess. Any other code goes to
 * getAuthFailed with the server's message and code. A stream error is turned into text and a code
 * by ExceptionHandle.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.LoginModelImpl
import com.dorvelio.xqwk.mvp.vieww.AuthcodeView
import com.dorvelio.xqwk.util.ExceptionHandle

/**
 * Asks for an SMS code (v1/authcode) for the screens that confirm a change by SMS.
 */
class AuthcodePersenter : BasePresenter<AuthcodeView.View>(), AuthcodeView.authcodePersenter {

    private val loginModel by lazy { LoginModelImpl() }

    override fun getAuthcode(getAuthCodeMap: Map<String, String>) {
        // Throws if no view is attached, before any loading UI is shown or any request is made.
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = loginModel.loginGetAthcode(getAuthCodeMap)
                .subscribe({ result ->
                    mRootView?.apply {
                        dismissLoading()
                        if (result.code == 0) {
                            getAuthcodeSuccess(result)
                        } else {
                            getAuthFailed(result.msg, result.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so handleException runs before
                        // ExceptionHandle.errorCode is read.
                        getAuthFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        // Registering the subscription lets detachView cancel the request.
        addSubscription(disposable)
    }
}
