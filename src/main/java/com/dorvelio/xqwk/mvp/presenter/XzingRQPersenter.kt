/*
 * Requests the QR-code data for a user and passes the outcome to the attached view. The model is
 * built on first use, and the request's subscription is registered through addSubscription. Both
 * the success path and the error path dismiss loading before any result callback.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.XzingRQModel
import com.dorvelio.xqwk.mvp.vieww.XzingRQVeiw
import com.dorvelio.xqwk.util.ExceptionHandle

class XzingRQPersenter : BasePresenter<XzingRQVeiw.View>(), XzingRQVeiw.Presenter {
    private val xzingRQModel by lazy { XzingRQModel() }
    override fun getQRmessage(userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = xzingRQModel.getQRmessage(userId)
                .subscribe(
                        {
                            // mRootView is nullable, so if no view is present when the result
                            // arrives, every callback here is skipped.
                            mRootView?.apply {
                                dismissLoading()
                                if (it.code == 0) {
                                    getQRmessageSuccess(it)
                                } else {
                                    getQRmessageFailed(it.msg, it.code)
                                }
                            }
                        }
                        , {
                    mRootView?.apply {
                        dismissLoading()
                        getQRmessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)

    }
}
