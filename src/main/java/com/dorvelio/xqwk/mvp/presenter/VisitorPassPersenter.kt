/*
 * Submits a new visitor pass built from a field map and passes the server's answer to the attached
 * view. A lazily built model sends the request, and the returned subscription goes to
 * addSubscription. Every path hides the loading indicator before calling one result callback.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.VisitorPassModel
import com.dorvelio.xqwk.mvp.vieww.VisitorPassView
import com.dorvelio.xqwk.util.ExceptionHandle

class VisitorPassPersenter : BasePresenter<VisitorPassView.View>(), VisitorPassView.Presenter {

    override fun addVisitorPassMessage(addVisitorPassMessageMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mVisitorPassModel.addVisitorPassMessage(addVisitorPassMessageMap)
                .subscribe(
                        {
                            mRootView?.apply {
                                dismissLoading()
                                if (it.code == 0) {
                                    addVisitorPassMessageSuccess(it)
                                } else {
                                    addVisitorPassMessageFailed(it.msg, it.code)
                                }
                            }
                        }
                        , {
                    mRootView?.apply {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so ExceptionHandle.errorCode
                        // is read only after handleException(it) has run for this error.
                        addVisitorPassMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)

    }
    private val mVisitorPassModel by lazy { VisitorPassModel() }
}
