/*
 * Fetches the sign-up list of a community activity through CommunityChatModel.getAddActivityList
 * and hands the outcome to the attached view. A code of 0 calls getAddActivityListSuccess. Any
 * other code, or a stream error converted by ExceptionHandle, calls getAddActivityListFailed. The
 * subscription is kept so that detachView can cancel it.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.CommunityChatModel
import com.dorvelio.xqwk.mvp.vieww.CommunityChatAddActivityListView
import com.dorvelio.xqwk.util.ExceptionHandle

/**
 * Lists who signed up for a community activity.
 */
class CommunityChatAddAcitvityListPresenter : BasePresenter<CommunityChatAddActivityListView.View>(), CommunityChatAddActivityListView.Presenter {

    private val communityChatModel by lazy { CommunityChatModel() }

    override fun getAddActivityList(getAddActivityListMap: Map<String, String>) {
        // Throws MvpViewNotAttachedException if attachView has not been called.
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = communityChatModel.getAddActivityList(getAddActivityListMap)
                .subscribe({ result ->
                    mRootView?.apply {
                        dismissLoading()
                        if (result.code == 0) {
                            getAddActivityListSuccess(result)
                        } else {
                            getAddActivityListFailed(result.msg, result.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        getAddActivityListFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        // Cleared together with every other request of this presenter when the view detaches.
        addSubscription(disposable)
    }
}
