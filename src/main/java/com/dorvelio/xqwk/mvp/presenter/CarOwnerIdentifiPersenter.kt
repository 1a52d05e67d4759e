/*
 * Uploads a car's verification form as multipart parts through CarOwnerIdentifiModel. The server's
 * code 0 means success. Any other code, or an error from the stream, reaches
 * addCarOwnerIdentifiFailed with a message and a code. The request is tied to the presenter so
 * that detaching the view cancels it.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.CarOwnerIdentifiModel
import com.dorvelio.xqwk.mvp.vieww.CarOwnerIdentifiView
import com.dorvelio.xqwk.util.ExceptionHandle
import okhttp3.MultipartBody

/**
 * Sends a car and its papers for verification.
 */
class CarOwnerIdentifiPersenter : BasePresenter<CarOwnerIdentifiView.View>(), CarOwnerIdentifiView.Presenter {

    private val carOwnerIdentifiModel by lazy { CarOwnerIdentifiModel() }

    /**
     * The parts list is forwarded as built by the caller; this presenter does not check or reorder
     * it.
     */
    override fun addCarOwnerIdentifi(part: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = carOwnerIdentifiModel.addCarOwnerIdentifi(part)
                .subscribe({ result ->
                    mRootView?.apply {
                        // Loading is dismissed before either outcome callback runs.
                        dismissLoading()
                        if (result.code == 0) {
                            addCarOwnerIdentifiSuccess(result)
                        } else {
                            addCarOwnerIdentifiFailed(result.msg, result.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so ExceptionHandle.errorCode
                        // is read after handleException has run on this error.
                        addCarOwnerIdentifiFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        // Without this, a slow upload could still finish after the view has gone.
        addSubscription(disposable)
    }
}
