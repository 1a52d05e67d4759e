/*
 * Drives a trading record screen that also handles wallet data: it lists records, fetches wallet
 * information and submits a wallet password. All three calls go through one lazily created
 * TradingRecordModel. Each call checks the view, shows loading, subscribes to the model's stream
 * and registers the disposable with addSubscription. Results with code 0 go to a success callback.
 * Other codes and thrown errors go to a failure callback, which for wallet information is the
 * generic showError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.TradingRecordModel
import com.dorvelio.xqwk.mvp.vieww.TradingRecordView
import com.dorvelio.xqwk.util.ExceptionHandle

class TradingRecordPersenter:BasePresenter<TradingRecordView.View>(),TradingRecordView.Presenter {

    /**
     * One TradingRecordModel instance serves the record list, wallet information and wallet
     * password requests once it has been created.
     */
    private val tradingRecordModelLazy= lazy { TradingRecordModel() }

    override fun getTradignRecord(tradingRecordMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val diposable=getTradingRecordModel().getTradignRecord(tradingRecordMap)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code==0){
                            getTradingRecordSuccess(it)
                        }else{
                            getTradingRecordFailed(it.msg, it.code)
                        }
                    }
                },{
                    mRootView?.apply {
                        dismissLoading()
                        getTradingRecordFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(diposable)

    }

    override fun getWalletMsg(userId:String){
        checkViewAttached()
        mRootView?.showLoading()
        val diposable=getTradingRecordModel().getWalletMsg(userId)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code==0){
                            getWalletMsgSuccess(it)
                        }else{
                            // Unlike the other two calls, a nonzero code here is reported through
                            // the generic showError rather than a dedicated failure callback.
                            showError(it.msg, it.code)
                        }
                    }
                },{
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(diposable)
    }

    override fun putWalletPasswork(userId: String, passwd: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // userId and passwd are forwarded to the model as given; the presenter does no checks on
        // them before sending.
        val diposable=getTradingRecordModel().putWalletPasswork(userId, passwd)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code==0){
                            putWalletPassworkSuccess(it)
                        }else{
                            putWalletPassworkFailed(it.msg, it.code)
                        }
                    }
                },{
                    mRootView?.apply {
                        dismissLoading()
                        putWalletPassworkFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(diposable)
    }
    /**
     * Reading value creates the model on first use; Kotlin's default lazy is synchronized, so
     * concurrent first calls still share one instance.
     */
    private fun getTradingRecordModel()=tradingRecordModelLazy.value
}
