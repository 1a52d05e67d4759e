/*
 * Asks HomeModel for one user's notification count and hands the result to the view. Code 0 goes
 * to getNotificationCountSuccess. A non-zero code or a stream error goes to
 * getNotificationCountFailed. The loading indicator shown at the start is dismissed before either
 * callback.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.HomeModel
import com.dorvelio.xqwk.mvp.vieww.CommuntiyServiceView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class CommuntiyServicePersenter : BasePresenter<CommuntiyServiceView.View>(), CommuntiyServiceView.Presenter {

    private val homeModel by lazy {
        HomeModel()
    }

    /**
     * userId is passed to the model unchanged, and nothing here checks whether it is empty.
     */
    override fun getNotificationCount(userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(homeModel.getNotificationCount(userId).subscribe(
                Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0) {
                            getNotificationCountSuccess(it)
                        } else {
                            getNotificationCountFailed(it.msg, it.code)
                        }
                    }
                }, Consumer {
            mRootView?.apply {
                dismissLoading()
                getNotificationCountFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
            }
        }))
    }
}
