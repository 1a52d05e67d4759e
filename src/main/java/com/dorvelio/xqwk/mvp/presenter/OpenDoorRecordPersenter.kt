/*
 * Sends a door-record query map to a lazily created model and routes the single result to the
 * view: loading is shown first and dismissed on either outcome, then a code of 0 reaches
 * getOpenDoorRecordSuccess and anything else reaches showError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.OpenDoorRecordView
import com.dorvelio.xqwk.mvp.model.OpenDoorModel
import com.dorvelio.xqwk.util.ExceptionHandle

class OpenDoorRecordPersenter : BasePresenter<OpenDoorRecordView.View>(), OpenDoorRecordView.Persenter {
    private val openDoorModel: Lazy<OpenDoorModel> = lazy { OpenDoorModel() }

    override fun getOpenDoorRecordList(opendoorListMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = openDoorModel.value.getOpenDoorRecordList(opendoorListMap)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        if (bean.code == 0) {
                            getOpenDoorRecordSuccess(bean)
                        } else {
                            showError(bean.msg, bean.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        // Arguments are evaluated left to right, so errorCode is read only after
                        // handleException(e) has returned.
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }
}
