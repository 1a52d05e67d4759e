/*
 * Uploads a community comment as multipart parts through CommunityChatModel and reports the
 * outcome to the attached view. A reply with code 0 goes to postCommunityCommentSuccess, while any
 * other code or a stream error goes to showError. On both paths the loading indicator shown at the
 * start is dismissed first.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.CommunityChatModel
import com.dorvelio.xqwk.mvp.vieww.CommunityChatPutView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

import okhttp3.MultipartBody

class CommunityChatPutPresenter : BasePresenter<CommunityChatPutView.View>(), CommunityChatPutView.Presenter {

    private val communityChatModel by lazy {
        CommunityChatModel()
    }

    override fun postCommunityComment(postCommunityMap: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(communityChatModel.postCommunityComment(postCommunityMap)
                .subscribe(Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code == 0) {
                            postCommunityCommentSuccess(it)
                        } else {
                            showError(it.msg.toString(), it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so ExceptionHandle.errorCode
                        // is read only after handleException has run on this error.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }))
    }
}
