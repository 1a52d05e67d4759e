/*
 * Changes a house message's status or deletes a renting message through RentingModel, reporting
 * each result to RentingHouseMessageView.View. Both methods take an id plus a string map, show
 * loading, and dismiss it whenever the request emits or fails. An emitted UserMessageSetSuccess
 * counts as success only when its code is 0. Otherwise its msg and code go to the matching Failed
 * callback, while a thrown error is converted by ExceptionHandle. Each Disposable is passed to
 * addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.model.RentingModel
import com.dorvelio.xqwk.mvp.vieww.RentingHouseMessageView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class RentingHouseMessagePersenter : BasePresenter<RentingHouseMessageView.View>() ,RentingHouseMessageView.Presenter{
    /**
     * Created lazily on the first request and then reused by both methods.
     */
    private val rentingMessageModel:RentingModel by lazy{
        RentingModel()
    }

    override fun changeHouseStatusMessage(
        houseMessageId: String,
        changeHouseStatusMap: Map<String, String>
    ) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable: Disposable =  rentingMessageModel
            .changeHouseStatusMessage(houseMessageId,changeHouseStatusMap)
            .subscribe(object : Consumer<UserMessageSetSuccess> {
                override fun accept(t: UserMessageSetSuccess) {
                    // apply on a null mRootView skips the whole block, so a view that is gone gets
                    // neither dismissLoading nor a callback.
                    mRootView?.apply {
                        dismissLoading()
                        if (t.code==0){
                            changeHouseStatusMessageSuccess(t)
                        }else{
                            changeHouseStatusMessageFailed(t.msg,t.code)
                        }

                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        // handleException(t) is evaluated before ExceptionHandle.errorCode, since
                        // Kotlin evaluates arguments left to right.
                        changeHouseStatusMessageFailed(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                    }
                }
            })
        addSubscription(disposable)
    }

    /**
     * Same flow as changeHouseStatusMessage; only the model call and the callbacks differ.
     */
    override fun deleteRentingMessage(messageId: String, deleteRentingMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable: Disposable =  rentingMessageModel
            .deleteRentingMessage(messageId,deleteRentingMap)
            .subscribe(object : Consumer<UserMessageSetSuccess> {
                override fun accept(t: UserMessageSetSuccess) {
                    mRootView?.apply {
                        dismissLoading()
                        // Example: code 0 reports deleteRentingMessageSuccess, while code 1
                        // reports deleteRentingMessageFailed with t.msg and 1.
                        if (t.code==0){
                            deleteRentingMessageSuccess(t)
                        }else{
                            deleteRentingMessageFailed(t.msg,t.code)
                        }

                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        deleteRentingMessageFailed(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                    }
                }
            })
        addSubscription(disposable)
    }


}
