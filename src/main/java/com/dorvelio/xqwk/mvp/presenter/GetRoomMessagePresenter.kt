/*
 * Requests room information for a user id through a lazily created ImpowerModel and passes the
 * result to GetRoomMessageView.View. getImpowerRoomMessage keeps a fixed order: check the view,
 * show loading, subscribe. It then dismisses loading before reporting success for code 0, or
 * failure for any other code or error.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class GetRoomMessagePresenter: BasePresenter<GetRoomMessageView.View>(),GetRoomMessageView.Presenter {

    /**
     * This presenter constructs its own ImpowerModel, distinct from the one in
     * GetPersonTypePresenter; it is created on the first request and reused after.
     */
    private val impowerModel : Lazy<ImpowerModel> = lazy { ImpowerModel()}

    private fun getImpowerModel(): ImpowerModel{
        return impowerModel.value
    }

    override fun getImpowerRoomMessage(userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getImpowerModel().getImpowerRoomMessage(userId)
                .subscribe(
                        Consumer {
                            mRootView?.run {
                                dismissLoading()
                                if (0==it.code){
                                    getImpowerRoomMessageSuccess(it)
                                }else{
                                    // The response's msg and code are forwarded unchanged.
                                    getImpowerRoomMessageFailed(it.msg, it.code)
                                }
                            }
                        },
                        Consumer {
                            mRootView?.run {
                                dismissLoading()
                                getImpowerRoomMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }
}
