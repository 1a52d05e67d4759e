/*
 * Fetches banner data and home message data through a lazily created HomeModel and passes each
 * result to the attached view. Each request calls checkViewAttached, shows loading, subscribes to
 * the model's stream and hands the disposable to addSubscription. A response with code 0 goes to
 * the matching success callback. A non-zero code, or a stream error turned into text by
 * ExceptionHandle, goes to the failure callback. Loading is dismissed on both paths, and every
 * view call is skipped if mRootView is null when the result arrives.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.HomeModel
import com.dorvelio.xqwk.mvp.vieww.HomeMessageView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class HomeMessagePersenter : BasePresenter<HomeMessageView.View>(),HomeMessageView.Presenter{

    /**
     * Built on the first request, so a presenter that never fetches never creates a HomeModel.
     */
    private val homeModel: HomeModel by lazy { HomeModel() }

    override fun getBannerMessage(BannerMessageMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = homeModel.getBannerMessage(BannerMessageMap).subscribe(
            Consumer { bean ->
                mRootView?.apply {
                    dismissLoading()
                    // Only code 0 counts as success; a bean with code 3 sends bean.msg and 3 to
                    // getBannerMessageFailed.
                    if (bean.code==0){
                        getBannerMessageSuccess(bean)
                    }else{
                        getBannerMessageFailed(bean.msg,bean.code)
                    }
                }
            },
            Consumer { e ->
                mRootView?.apply {
                    dismissLoading()
                    // Kotlin evaluates arguments left to right, so errorCode is read after
                    // handleException(e) has run for this error.
                    getBannerMessageFailed(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }

    override fun getHomeMessage(HomeMessageMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = homeModel.getHomeMessage(HomeMessageMap).subscribe(
            Consumer { bean ->
                mRootView?.apply {
                    dismissLoading()
                    // Same rule as the banner call: code 0 goes to getHomeMessageSuccess, any
                    // other code carries msg and code to getHomeMessageFailed.
                    if (bean.code==0){
                        getHomeMessageSuccess(bean)
                    }else{
                        getHomeMessageFailed(bean.msg,bean.code)
                    }
                }
            },
            Consumer { e ->
                mRootView?.apply {
                    dismissLoading()
                    getHomeMessageFailed(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }
}
