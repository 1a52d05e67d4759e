/*
 * Submits a permit-release form as multipart parts through a lazily created model and reports the
 * result to the view, with loading shown before the call and dismissed before either callback.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.PermitRelaseModel
import com.dorvelio.xqwk.mvp.vieww.PermitRelaseView
import com.dorvelio.xqwk.util.ExceptionHandle
import okhttp3.MultipartBody

class PermitRelasePersenter : BasePresenter<PermitRelaseView.View>(), PermitRelaseView.Presenter {
    private val permitRelaseModel: Lazy<PermitRelaseModel> = lazy { PermitRelaseModel() }

    /**
     * createPermitRelaseMap is a list of MultipartBody.Part, forwarded to the model in its given
     * order.
     */
    override fun createPermitRelase(createPermitRelaseMap: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getPermitRelaseModel().createPermitRelase(createPermitRelaseMap)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        // Only code 0 is success; a nonzero code and a stream error both end in
                        // createPermitRelaseFailed.
                        if (bean.code == 0) {
                            createPermitRelaseSuccess(bean)
                        } else {
                            createPermitRelaseFailed(bean.msg, bean.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        createPermitRelaseFailed(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    private fun getPermitRelaseModel() = permitRelaseModel.value
}
