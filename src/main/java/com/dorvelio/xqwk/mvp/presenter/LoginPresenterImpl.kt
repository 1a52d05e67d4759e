/*
 * Drives the login screen's network calls. Each public method checks that the view is attached,
 * shows loading, subscribes to one LoginModelImpl request, and sends the result to a success or
 * failure callback on the view. Every resulting disposable goes to addSubscription. Server replies
 * are judged by their numeric code, and thrown errors are turned into a message and code by
 * ExceptionHandle. Callbacks run through mRootView?.apply, so a result that arrives while
 * mRootView is null is dropped and dismissLoading is not called.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.mvp.model.LoginModelImpl
import com.dorvelio.xqwk.mvp.view.LoginView
import com.dorvelio.xqwk.util.ExceptionHandle

class LoginPresenterImpl : BasePresenter<LoginView.View>(), LoginView.Presenter {

    /**
     * Built on first access, so a presenter that never makes a request never creates the model.
     */
    private val loginModel by lazy { LoginModelImpl() }

    override fun Login(username: String, modelquest: String, authcode: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // Only the exact string "authcode" selects the code-based request; any other value,
        // including an empty one, takes the password branch.
        if (modelquest == "authcode") {
            val disposable = loginModel.loginXqwkAuth(username = username, modelquest = modelquest, authcode = authcode)
                    .subscribe({ response ->
                        mRootView?.apply {
                            dismissLoading()
                            // In code mode both 0 and 1 count as success. A reply with code 1
                            // reaches loginSuccess here, but the password branch below would send
                            // it to loginFailed(msg, 1).
                            if (response.code == 0 || response.code == 1) {
                                loginSuccess(response)
                            } else {
                                loginFailed(response.msg, response.code)
                            }
                        }
                    }, { e ->
                        mRootView?.apply {
                            dismissLoading()
                            // Arguments are evaluated left to right, so errorCode is read only
                            // after handleException has run on this error.
                            loginFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        }
                    })
            addSubscription(disposable)
        } else {
            val disposable = loginModel.loginXqwkPasswork(username = username, modelquest = modelquest, authcode = authcode)
                    .subscribe({ response ->
                        mRootView?.apply {
                            dismissLoading()
                            // Password login accepts only code 0; any other code, including 1, is
                            // reported with the server's msg.
                            if (response.code == 0) {
                                loginSuccess(response)
                            } else {
                                loginFailed(response.msg, response.code)
                            }
                        }
                    }, { e ->
                        mRootView?.apply {
                            dismissLoading()
                            loginFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                        }
                    })
            addSubscription(disposable)
        }

    }

    /**
     * The map is passed to the model unchanged; this presenter adds no keys and checks none.
     */
    override fun getAuthcode(getAuthCodeMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = loginModel.loginGetAthcode(getAuthCodeMap)
                .subscribe({ code: LoginGetAuthCode ->
                    mRootView?.apply {
                        dismissLoading()
                        if (code.code == 0) {
                            getAuthcodeSuccess(code)
                        } else {
                            getAuthFailed(code.msg, code.code)
                        }
                    }
                })
                { t ->
                    mRootView?.apply {
                        dismissLoading()
                        // This is the only handler that logs the raw throwable before reporting;
                        // the others rely on ExceptionHandle alone.
                        Logger.e("error : getauthcode :: $t t.message  :: ${t.message} ")
                        getAuthFailed(ExceptionHandle.handleException(t), ExceptionHandle.errorCode)
                    }
                }
        addSubscription(disposable)
    }

    /**
     * Sets the first password for the session identified by token. Code 0 goes to
     * SettingPWSuccessView, and any other code or a thrown error goes to SettingPWFailedView.
     */
    override fun getFirstPassW(token: String, passwork: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
                loginModel
                        .loginSetFirstPW(token, passwork)
                        .subscribe({ response ->
                            mRootView?.apply {
                                dismissLoading()
                                if (response.code == 0) {
                                    SettingPWSuccessView(response)
                                } else {
                                    SettingPWFailedView(response.msg, response.code)
                                }
                            }
                        }, { e ->
                            mRootView?.apply {
                                dismissLoading()
                                SettingPWFailedView(
                                        errorMessage = ExceptionHandle.handleException(e),
                                        errorCode = ExceptionHandle.errorCode
                                )
                            }
                        })
        addSubscription(disposable)
    }

    /**
     * Unlike the other methods, this one does not check the reply's code. Every emitted bean goes
     * to psdLoginWXSuccess, and only a thrown error reaches showError.
     */
    override fun psdLoginWX(wxcode: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = loginModel.psdLoginWX(wxcode)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        psdLoginWXSuccess(bean)
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Codes 0 and 1 count as success, as in code login. Other codes and thrown errors both go to
     * showError rather than to a dedicated failure callback.
     */
    override fun wxBindPhone(wxBindPhoneMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = loginModel.wxBindPhone(wxBindPhoneMap)
                .subscribe({ response ->
                    mRootView?.apply {
                        dismissLoading()
                        if (response.code == 0 || response.code == 1) {
                            wxBindPhoneSuccess(response)
                        } else {
                            showError(response.msg.toString(), response.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }
}
