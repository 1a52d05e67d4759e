/*
 * Loads and deletes the user's car verifications through a lazily built CarIdentifiModel. Each
 * call first requires an attached view, then shows loading and subscribes. It dismisses loading
 * when a result or error arrives. A result code of 0 counts as success, and any other code is
 * passed to the failure callback with the server's message. Both subscriptions join the base
 * presenter's set, so detachView cancels whichever is still running.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.CarIdentifiModel
import com.dorvelio.xqwk.mvp.vieww.CarIdentifiView
import com.dorvelio.xqwk.util.ExceptionHandle

/**
 * Lists and deletes the user's verified cars.
 */
class CarIdentifiPersenter : BasePresenter<CarIdentifiView.View>(), CarIdentifiView.carIdentifiPersenter {

    /**
     * The model is created on the first request, not when the presenter is built.
     */
    private val carIdentifiModel by lazy { CarIdentifiModel() }

    override fun getCarIdentificationMessage(userId: String) {
        checkViewAttached()
        // Each call shows its own loader. If two requests overlap, the first one to finish
        // dismisses it.
        mRootView?.showLoading()
        val disposable = carIdentifiModel.getCarIdentificationMessage(userId)
                .subscribe({ result ->
                    mRootView?.apply {
                        dismissLoading()
                        if (result.code == 0) {
                            getCarIdentifiSuccess(result)
                        } else {
                            getCarIdentifiFailed(result.msg, result.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        // Stream errors reach the same failure callback as server rejections, with
                        // the message and code produced by ExceptionHandle.
                        getCarIdentifiFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    /**
     * The car id and the extra form map are handed to the model unchanged.
     */
    override fun deleteCarIdentification(carid: String, deleteCarMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = carIdentifiModel.deleteCarIdentification(carid, deleteCarMap)
                .subscribe({ result ->
                    mRootView?.apply {
                        dismissLoading()
                        // Only code 0 counts as a successful delete; for example, code 1 would go
                        // to deleteCarIdentifiFailed with the server's msg.
                        if (result.code == 0) {
                            deleteCarIdentifiSuccess(result)
                        } else {
                            deleteCarIdentifiFailed(result.msg, result.code)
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
}
