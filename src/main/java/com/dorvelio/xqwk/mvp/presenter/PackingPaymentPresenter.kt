/*
 * Handles three view requests, deleting a car identification and fetching a payment message or a
 * payment amount, through two lazily created models. Each request shows loading, dismisses it
 * before any callback, sends a code of 0 to a success callback and passes other codes or stream
 * errors to a failure callback with a message and code. Once built, each model is kept by its Lazy
 * for the rest of the presenter's life.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.CarIdentifiModel
import com.dorvelio.xqwk.mvp.model.PackingPaymentModel
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentView
import com.dorvelio.xqwk.util.ExceptionHandle

class PackingPaymentPresenter : BasePresenter<PackingPaymentView.View>(), PackingPaymentView.Presenter {
    private val packingPaymentModel: Lazy<PackingPaymentModel> = lazy { PackingPaymentModel() }
    private val carIdentifiModel: Lazy<CarIdentifiModel> = lazy { CarIdentifiModel() }

    /**
     * carid and deleteCarMap go unchanged to CarIdentifiModel.deleteCarIdentification; this
     * presenter does no checking of either.
     */
    override fun deleteCarIdentification(carid: String, deleteCarMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getCarIdentifiModel().deleteCarIdentification(carid, deleteCarMap)
                .subscribe({ carIdentifi ->
                    mRootView?.apply {
                        dismissLoading()
                        if (carIdentifi.code == 0) {
                            deleteCarIdentifiSuccess(carIdentifi)
                        } else {
                            // The server's msg and code are forwarded as they are, in the same
                            // message-and-code shape the error path builds from ExceptionHandle.
                            deleteCarIdentifiFailed(carIdentifi.msg, carIdentifi.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        deleteCarIdentifiFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun getPackingPaymentMessage(packingPaymentMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getPackingPaymentModel().getPackingPaymentMessage(packingPaymentMap)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        if (bean.code == 0) {
                            getPackingPaymentSuccess(bean)
                        } else {
                            getPackingPaymentMenoyFailed(bean.msg, bean.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        getPackingPaymentFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * Takes only the car number; the other two requests send a parameter map.
     */
    override fun getPackingPaymentMoney(carNO: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getPackingPaymentModel().getPackingPaymentMoney(carNO)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        if (bean.code == 0) {
                            getPackingPaymentMenoySuccess(bean)
                        } else {
                            getPackingPaymentMenoyFailed(bean.msg, bean.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        // Stream errors for the amount request use the same
                        // getPackingPaymentMenoyFailed as a nonzero code, so the view cannot tell
                        // a server refusal from a network failure by the callback alone.
                        getPackingPaymentMenoyFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * These accessors read value, so each model is created on its first request and then reused;
     * the car model is never built if only payment requests are made.
     */
    private fun getCarIdentifiModel() = carIdentifiModel.value
    private fun getPackingPaymentModel() = packingPaymentModel.value
}
