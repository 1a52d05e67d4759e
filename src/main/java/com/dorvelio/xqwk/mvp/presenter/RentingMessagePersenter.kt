/*
 * Loads renting messages for a view: getRentingMessage shows a loading indicator, subscribes to
 * the RentingModel request, hides the indicator on either outcome, then sends a code of 0 to
 * getRentingSuccess and any other code, or a thrown error, to getRentingFailed.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.RentingModel
import com.dorvelio.xqwk.mvp.vieww.RentingMessageView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class RentingMessagePersenter : BasePresenter<RentingMessageView.View>(), RentingMessageView.Presenter {

    /**
     * Created on first use, so no model is built until the first request.
     */
    private val rentingMessageModel by lazy {RentingModel()}
    override fun getRentingMessage(rentingMessageMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(rentingMessageModel.getRentingMessage(rentingMessageMap).subscribe(
            Consumer {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code==0){
                            getRentingSuccess(it)
                        }else{
                            getRentingFailed(it.msg,it.code)
                        }
                    }
            },
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    getRentingFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            }
        ))
    }
}
