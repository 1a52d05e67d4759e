/*
 * Loads room data for a user id and submits a certification map through one shared ImpowerModel,
 * then reports each result to the attached view. Both calls follow the same path: show loading,
 * subscribe to the model's response, dismiss loading on success or error, then pick the Success or
 * Failed callback.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.vieww.ImpowerAddView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class ImpowerAddPresenter : BasePresenter<ImpowerAddView.View>(), ImpowerAddView.Presenter{

    /**
     * Built on first use and then reused by both requests, so one presenter never creates a second
     * model.
     */
    private val impowerModel: Lazy<ImpowerModel> = lazy { ImpowerModel() }

    private fun getImpowerModel(): ImpowerModel = impowerModel.value

    override fun getImpowerRoomMessage(userId:String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = getImpowerModel().getImpowerRoomMessage(userId)
                .subscribe(Consumer {
                    // If no view is attached when the result arrives, mRootView is null and the
                    // whole block is skipped, including dismissLoading.
                    mRootView?.run {
                        dismissLoading()
                        // Only code 0 counts as success. A response with code 3, for example, goes
                        // to the failure callback with its own msg and 3.
                        if (it.code == 0){
                            getImpowerRoomMessageSuccess(it)
                        }else{
                            getImpowerRoomMessageFailed(it.msg,it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.run {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so errorCode is read only
                        // after handleException has processed the throwable.
                        getImpowerRoomMessageFailed(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                    }
                })

        addSubscription(disposable)
    }

    override fun putImpowerCertified(putImpowerCertifiedMap:Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = getImpowerModel().putImpowerCertified(putImpowerCertifiedMap)
                .subscribe(Consumer {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 0){
                            putImpowerCertifiedSuccess(it)
                        }else{
                            putImpowerCertifiedFailed(it.msg,it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.run {
                        dismissLoading()
                        putImpowerCertifiedFailed(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                    }
                })

        addSubscription(disposable)
    }
}
