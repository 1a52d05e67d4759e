/*
 * Submits a new end time for the record named by Id, with a string map of fields, and reports the
 * outcome to the attached ImpowerIdentifiView.View. Loading is shown before the request and
 * dismissed on either result. Code 0 selects putImpowerEndTimeSuccess, while any other code or a
 * thrown error selects putImpowerEndTimeFailed with a message and code.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.vieww.ImpowerIdentifiView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class ImpowerIdentifiPersenter : BasePresenter<ImpowerIdentifiView.View>(), ImpowerIdentifiView.Presenter{
    private val impowerModel: Lazy<ImpowerModel> = lazy { ImpowerModel() }

    private fun getImpowerModel(): ImpowerModel = impowerModel.value

    override fun putImpowerEndTime(Id:String, putImpowerEndTimeMap:Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = getImpowerModel().putImpowerEndTime(Id, putImpowerEndTimeMap)
                .subscribe(Consumer {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 0){
                            putImpowerEndTimeSuccess(it)
                        }else{
                            putImpowerEndTimeFailed(it.msg,it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.run {
                        dismissLoading()
                        putImpowerEndTimeFailed(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                    }
                })

        // The disposable is handed to the base presenter instead of being kept here, so this class
        // holds no subscription field of its own.
        addSubscription(disposable)
    }
}
