/*
 * Requests a user's permission status for UserPermissionStatueView.View through a lazily created
 * HomeModel, showing loading while the request runs.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.HomeModel
import com.dorvelio.xqwk.mvp.vieww.UserPermissionStatueView
import com.dorvelio.xqwk.util.ExceptionHandle

class UserPermissionStatuePersenter :BasePresenter<UserPermissionStatueView.View>() ,UserPermissionStatueView.Presenter{
    private val homeModelLazy= lazy { HomeModel() }

    /**
     * villageid may be null and is passed to the model as is.
     */
    override fun getUserPermissionStatue(userId: String, villageid: String?) {
        checkViewAttached()
        mRootView?.showLoading()
        val diposable=getHomeModel().getUserPermissionStatue(userId, villageid)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        // Every emitted response goes to the success callback. Its code is not
                        // checked here, so only stream errors reach getUserPermissionStatueFailed.
                        getUserPermissionStatueSuccess(it)
                    }
                },{
                    mRootView?.apply {
                        dismissLoading()
                        getUserPermissionStatueFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(diposable)
    }

    private fun getHomeModel() = homeModelLazy.value
}
