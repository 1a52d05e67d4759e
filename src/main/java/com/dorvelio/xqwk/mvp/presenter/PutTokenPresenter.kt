/*
 * Sends a map of message-token values through PutTokenModel and reports the result to the attached
 * putTokenView.View. putMessageToken shows loading and subscribes to the model's stream. When the
 * stream emits or fails, it dismisses loading and then calls the success or failure callback. The
 * subscription's Disposable is passed to addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.model.PutTokenModel
import com.dorvelio.xqwk.mvp.vieww.putTokenView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class PutTokenPresenter : BasePresenter<putTokenView.View>(), putTokenView.Presenter {
    /**
     * Built on first use by putMessageToken, so constructing the presenter creates no model.
     */
    private val mPutTokenModel: PutTokenModel by lazy{
        PutTokenModel()
    }
    override fun putMessageToken(messageTokenMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        // Any emitted UserMessageSetSuccess goes to putMessageTokenSuccess; its code field is not
        // inspected here.
        val disposable:Disposable=mPutTokenModel.putMessageToken(messageTokenMap)
            .subscribe(object :Consumer<UserMessageSetSuccess>{
                override fun accept(t: UserMessageSetSuccess) {
                    mRootView?.apply {
                        dismissLoading()
                        putMessageTokenSuccess(t)
                    }
                }
            },object :Consumer<Throwable>{
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so errorCode is read after
                        // handleException(t) has run.
                        putMessageTokenFailed(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                    }
                }
            })
        addSubscription(disposable)
    }
}
