/*
 * Loads one notification's content by its id through a lazily built NotificationModel and hands
 * the result to the attached view, hiding the loading indicator before either callback.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.NotifitcationContentBean
import com.dorvelio.xqwk.mvp.model.NotificationModel
import com.dorvelio.xqwk.mvp.vieww.NotificationContentView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class NotificationContentPersenter : BasePresenter<NotificationContentView.View>(), NotificationContentView.Presenter {

    val notificationModel by lazy {
        NotificationModel()
    }

    override fun getNotificationMessage(contentId: String, notificationMessageMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = notificationModel.getNotificationMessage(contentId, notificationMessageMap)
            .subscribe(Consumer<NotifitcationContentBean> {
                mRootView?.run {
                    dismissLoading()
                    // Only code 0 counts as success; every other code goes to the failure callback
                    // with the bean's msg and code.
                    if (it.code == 0)
                        getotificationMessageSuccess(it)
                    else
                        getotificationMessageFailed(it.msg, it.code)
                }
            }, Consumer<Throwable> {
                mRootView?.run {
                    dismissLoading()
                    // Kotlin evaluates these arguments in order, so errorCode is read after
                    // handleException(it) has run.
                    getotificationMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }
}
