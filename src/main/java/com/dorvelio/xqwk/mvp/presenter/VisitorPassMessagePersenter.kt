/*
 * Fetches visitor-pass details for a user and reports them to an attached view, showing a loading
 * state while the request runs. The request comes from a lazily created model, and its
 * subscription is registered through addSubscription. Each outcome dismisses loading first and
 * then calls exactly one success or failure callback.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.VisitorPassModel
import com.dorvelio.xqwk.mvp.vieww.VisitorPassMessageView
import com.dorvelio.xqwk.util.ExceptionHandle

class VisitorPassMessagePersenter : BasePresenter<VisitorPassMessageView.View>(), VisitorPassMessageView.Presenter {

    override fun getVisitorPassMessage(userId: String, VisitorPassMessageMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mVisitorPassModel.getVisitorPassMessage(userId, VisitorPassMessageMap)
                .subscribe(
                        {
                            mRootView?.apply {
                                dismissLoading()
                                // A code of 0 counts as success. Any other value, for example 5,
                                // sends the response's msg and 5 to the failure callback.
                                if (it.code == 0) {
                                    getVisitorPassMessageSuccess(it)
                                } else {
                                    getVisitorPassMessageFailed(it.msg, it.code)
                                }
                            }
                        }
                        , {
                    mRootView?.apply {
                        dismissLoading()
                        getVisitorPassMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)

    }
    private val mVisitorPassModel by lazy { VisitorPassModel() }
}
