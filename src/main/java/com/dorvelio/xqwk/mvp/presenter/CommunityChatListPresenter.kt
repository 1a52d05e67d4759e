/*
 * Drives the community feed screen: it loads the feed for a user and posts first-level comments.
 * Both calls share one lazily created CommunityChatModel and follow the same sequence: check that
 * a view is attached, show loading, subscribe, dismiss loading, then branch on the result code.
 * Code 0 goes to the matching success callback. Other codes go to the failure callback with the
 * server's message, and stream errors arrive there through ExceptionHandle. Each subscription is
 * added to the base presenter so detachView cancels it.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.CommunityChatModel
import com.dorvelio.xqwk.mvp.vieww.CommunityChatListView
import com.dorvelio.xqwk.util.ExceptionHandle

/**
 * The community feed and first-level comments.
 */
class CommunityChatListPresenter : BasePresenter<CommunityChatListView.View>(), CommunityChatListView.Presenter {

    private val communityChatModel by lazy { CommunityChatModel() }

    /**
     * The user id is passed separately from the query map, which the model receives unchanged.
     */
    override fun getCommunityList(userid: String, getCommunityListMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = communityChatModel.getCommunityList(userid, getCommunityListMap)
                .subscribe({ result ->
                    mRootView?.apply {
                        dismissLoading()
                        if (result.code == 0) {
                            getCommunityListSuccess(result)
                        } else {
                            // A non-zero code still counts as a delivered answer, so the server's
                            // own message and code are shown, not an exception text.
                            getCommunityListFailed(result.msg, result.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        getCommunityListFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Posting reuses the same loader as the feed, so a post that overlaps a feed load can hide the
     * loader before both finish.
     */
    override fun postRevertFrish(postRevertFrishMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = communityChatModel.postRevertFrish(postRevertFrishMap)
                .subscribe({ result ->
                    mRootView?.apply {
                        dismissLoading()
                        if (result.code == 0) {
                            postRevertFrishSuccess(result)
                        } else {
                            postRevertFrishFailed(result.msg, result.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        // handleException is evaluated before errorCode is read, so the pair
                        // describes the same error.
                        postRevertFrishFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }
}
