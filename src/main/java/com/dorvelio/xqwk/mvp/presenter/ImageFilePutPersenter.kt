/*
 * Posts a list of multipart image parts through a lazily built request model and reports back to
 * the view. Code 0 goes to postImageFileSuccess. Failures split by kind: a non-zero code in the
 * body goes to showError, while a stream error goes to postImageFileFailed with text and code from
 * ExceptionHandle. The view sees different callbacks for the two cases.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.IndentificationRequestModelImpl
import com.dorvelio.xqwk.mvp.vieww.ImageFilePutView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer
import okhttp3.MultipartBody

class ImageFilePutPersenter : BasePresenter<ImageFilePutView.View>(), ImageFilePutView.Presenter{

    private val indentificationRequestModelImpl: IndentificationRequestModelImpl by lazy { IndentificationRequestModelImpl() }

    override fun postImageFile(message: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = indentificationRequestModelImpl
            .postImageFile(message)
            .subscribe(
                Consumer { bean ->
                    mRootView?.apply {
                        dismissLoading()
                        if (bean.code == 0) {
                            postImageFileSuccess(bean)
                        } else {
                            // toString() yields the text "null" when msg is null, so showError
                            // always receives a string.
                            showError(bean.msg.toString(), bean.code)
                        }
                    }
                },
                Consumer { e ->
                    mRootView?.apply {
                        dismissLoading()
                        // Only stream errors arrive here; a non-zero code in the response never
                        // reaches postImageFileFailed.
                        postImageFileFailed(
                            ExceptionHandle.handleException(e),
                            ExceptionHandle.errorCode
                        )
                    }
                })
        addSubscription(disposable)
    }
}
