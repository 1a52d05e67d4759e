/*
 * Deletes a notification by message id and loads a user's notifications, both through one lazily
 * built NotificationModel shared by the two methods. Each call checks the view, shows loading and
 * subscribes. On reply it hides loading, then sends code 0 to the success callback and any other
 * code or error to the matching failure callback. Disposables go to addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.NotificationBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.model.NotificationModel
import com.dorvelio.xqwk.mvp.vieww.NotificationView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class NotificationPersenter : BasePresenter<NotificationView.View>(), NotificationView.Presenter {

    val notificationModel by lazy {
        NotificationModel()
    }

    override fun deleteNotification(messageId: String, deleteNotificationMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = notificationModel.deleteNotification(messageId, deleteNotificationMap)
            .subscribe(Consumer<UserMessageSetSuccess> {
                // If the view is null by the time the reply arrives, run is skipped and loading is
                // not dismissed here.
                mRootView?.run {
                    dismissLoading()
                    // Deletion is reported as success only for code 0; code 1, for example, goes
                    // to deleteNotificationFailed(msg, 1).
                    if (it.code == 0) {
                        deleteNotificationSuccess(it)
                    } else
                        deleteNotificationFailed(it.msg, it.code)
                }
            }, Consumer<Throwable> {
                mRootView?.run {
                    dismissLoading()
                    deleteNotificationFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }

    override fun getNotification(userId: String, notificationMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = notificationModel.getNotification(userId, notificationMap)
            .subscribe(Consumer<NotificationBean> {
                mRootView?.run {
                    dismissLoading()
                    if (it.code == 0)
                        getNotificationSuccess(it)
                    else
                        getNotificationFailed(it.msg, it.code)
                }
            }, Consumer<Throwable> {
                mRootView?.run {
                    dismissLoading()
                    // errorCode is read after handleException(it) because arguments are evaluated
                    // left to right.
                    getNotificationFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }
}
