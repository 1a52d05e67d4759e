/*
 * Requests the monitor key for a village id through MonitorModel and reports it to the attached
 * view. Code 0 goes to getMonitorKeySuccess, and any other code or a thrown error goes to
 * getMonitorKeyFailed. Loading is dismissed before either callback, and the subscription is passed
 * to addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.MonitorModel
import com.dorvelio.xqwk.mvp.vieww.MonitorKeyView
import com.dorvelio.xqwk.util.ExceptionHandle

class MonitorKeyPresenter : BasePresenter<MonitorKeyView.View>(), MonitorKeyView.Presenter {

    private val mPutTokenModel by lazy { MonitorModel() }

    override fun getMonitorKey(villageid: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mPutTokenModel.getMonitorKey(villageid)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        if (bean.code == 0) {
                            getMonitorKeySuccess(bean)
                        } else {
                            getMonitorKeyFailed(bean.msg, bean.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        // Because arguments are evaluated left to right, errorCode is read after
                        // handleException has run.
                        getMonitorKeyFailed(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }
}
