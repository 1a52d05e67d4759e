/*
 * Loads the details of one trading record for TradingRecordDetailView.View through a lazily
 * created TradingRecordModel. getTradingRecordDetail shows loading and passes the request map to
 * the model unchanged. On each result it dismisses loading, then calls
 * getTradingRecordDetailSuccess for code 0 or getTradingRecordDetailFailed with the server msg and
 * code otherwise. Stream errors are turned into a message and code by ExceptionHandle.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.TradingRecordModel
import com.dorvelio.xqwk.mvp.vieww.TradingRecordDetailView
import com.dorvelio.xqwk.util.ExceptionHandle

class TradingRecordDetailPersenter : BasePresenter<TradingRecordDetailView.View>(),TradingRecordDetailView.Presenter {
    private val tradingRecordDetailModelLazy= lazy { TradingRecordModel() }

    override fun getTradingRecordDetail(tradingRecordDetailMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val diposable=getTradingRecordDetailModel().getTradignRecordDetail(tradingRecordDetailMap)
                .subscribe({
                    // The safe call skips every view callback, dismissLoading included, when
                    // mRootView is null at delivery time.
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code==0){
                            getTradingRecordDetailSuccess(it)
                        }else{
                            getTradingRecordDetailFailed(it.msg, it.code)
                        }
                    }
                },{
                    mRootView?.apply {
                        dismissLoading()
                        getTradingRecordDetailFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(diposable)
    }



    private fun getTradingRecordDetailModel()=tradingRecordDetailModelLazy.value
}
