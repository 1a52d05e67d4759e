/*
 * Requests WeiXin and ZiFuBao payment messages through one shared, lazily created
 * PackingPaymentModel. Both requests show loading first and dismiss it before the view callback,
 * and each failure path hands the view a message and a code.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.mvp.model.PackingPaymentModel
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentPayView
import com.dorvelio.xqwk.util.ExceptionHandle

class PackingPaymentPayPersenter : BasePresenter<PackingPaymentPayView.View>(), PackingPaymentPayView.Presenter {
    private val packingPaymentModel: Lazy<PackingPaymentModel> = lazy { PackingPaymentModel() }

    override fun getWeiXinPayMessage(weiXinPayMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getPackingPaymentModel().getWeiXinPayMessage(weiXinPayMap)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        if (bean.code == 0) {
                            getWeiXinPayMessageSuccess(bean)
                        } else {
                            // A nonzero code goes to the same failure callback as a stream error,
                            // carrying the response's own msg and code.
                            getWeiXinPayMessageFailed(bean.msg, bean.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        // e.message may be null, in which case toString() logs the text null.
                        Logger.e(e.message.toString())
                        getWeiXinPayMessageFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun getZiFuBaoPayMessage(ziFuBaoPayMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getPackingPaymentModel().getZiFuBaoPayMessage(ziFuBaoPayMap)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        // Every emitted response goes to getZiFuBaoPayMessageSuccess with no code
                        // check, so judging the result is left to the view.
                        getZiFuBaoPayMessageSuccess(bean)
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        getZiFuBaoPayMessageFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Reading value builds the model on the first call and returns that same instance on every
     * later call.
     */
    private fun getPackingPaymentModel() = packingPaymentModel.value
}
