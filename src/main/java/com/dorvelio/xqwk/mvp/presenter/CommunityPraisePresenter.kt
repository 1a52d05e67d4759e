/*
 * Sends a praise request built from a string map and routes the reply to the view's praise
 * callbacks. Failures go to postPraiseFailed rather than showError. A non-zero reply passes the
 * server's msg and code, and a stream error passes ExceptionHandle's message and errorCode.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.CommunityChatModel
import com.dorvelio.xqwk.mvp.vieww.CommunityPraiseView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class CommunityPraisePresenter : BasePresenter<CommunityPraiseView.View>(), CommunityPraiseView.Presenter {

    private val communityChatModel by lazy {
        CommunityChatModel()
    }

    override fun postPraise(postPraiseMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(communityChatModel.postPraise(postPraiseMap)
                .subscribe(Consumer {
                    // If no view is attached when the reply arrives, the ?. call skips this whole
                    // block, so neither dismissLoading nor any callback runs.
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0) {
                            postPraiseSuccess(it)
                        } else {
                            postPraiseFailed(it.msg, it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        postPraiseFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }))
    }
}
