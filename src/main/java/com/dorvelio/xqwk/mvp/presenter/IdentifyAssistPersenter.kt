/*
 * Uploads a list of multipart parts together with an id through a lazily built record model and
 * reports the outcome to the view. A response with code 0 goes to putAssistIdentifySuccess. A
 * response with any other code goes to showError, and so does a stream error, so both failure
 * kinds reach the view through the same callback. Loading is dismissed before either callback
 * runs.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.model.IdentificationRecordModelImpl
import com.dorvelio.xqwk.mvp.vieww.IdentifyAssistView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer
import okhttp3.MultipartBody

class IdentifyAssistPersenter : BasePresenter<IdentifyAssistView.View>(), IdentifyAssistView.Presenter{

    private val identificationRecordModelImpl: IdentificationRecordModelImpl by lazy { IdentificationRecordModelImpl() }

    override fun putAssistIdentify(id: String, part: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = identificationRecordModelImpl.putAssistIdentify(id,part).subscribe(
            Consumer<UserMessageSetSuccess> { success ->
                mRootView?.apply {
                    dismissLoading()
                    if (success.code==0){
                        putAssistIdentifySuccess(success)
                    }else{
                        // The string template turns a null msg into the text "null" rather than
                        // failing.
                        showError("${success.msg}",success.code)
                    }
                }
            },
            Consumer { e ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)
    }
}
