/*
 * Backs a view that reads a user's data, changes an end time and deletes an identification record,
 * all through one lazily built ImpowerModel. Every method shows loading, subscribes to the model
 * and dismisses loading on either outcome. It then calls the view's Success callback for code 0 or
 * its Failed callback otherwise. Thrown errors become a message and code through ExceptionHandle,
 * so the view sees a single failure path for both server replies and thrown errors.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.vieww.ImpowerView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class ImpowerPersenter : BasePresenter<ImpowerView.View>(), ImpowerView.Presenter{

    /**
     * A single model instance is shared by all three methods of this presenter.
     */
    private val impowerModel: Lazy<ImpowerModel> = lazy { ImpowerModel() }

    private fun getImpowerModel(): ImpowerModel = impowerModel.value

    override fun getImpowerMessage(userId:String) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = getImpowerModel().getImpowerMessage(userId)
                .subscribe(Consumer {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 0){
                            getImpowerMessageSuccess(it)
                        }else{
                            getImpowerMessageFailed(it.msg,it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.run {
                        dismissLoading()
                        getImpowerMessageFailed(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                    }
                })

        addSubscription(disposable)
    }

    /**
     * This makes the same request with the same routing as ImpowerIdentifiPersenter, but the
     * results go to this presenter's view.
     */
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

        addSubscription(disposable)
    }

    /**
     * Only code 0 reaches deleteImpowerIdentifiSuccess. Otherwise the response's msg and code go
     * unchanged to deleteImpowerIdentifiFailed.
     */
    override fun deleteImpowerIdentifi(userId:String, deleteImpowerMap:Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()

        val disposable = getImpowerModel().deleteImpowerIdentifi(userId, deleteImpowerMap)
                .subscribe(Consumer {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 0){
                            deleteImpowerIdentifiSuccess(it)
                        }else{
                            deleteImpowerIdentifiFailed(it.msg,it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.run {
                        dismissLoading()
                        deleteImpowerIdentifiFailed(ExceptionHandle.handleException(it),ExceptionHandle.errorCode)
                    }
                })

        addSubscription(disposable)
    }
}
