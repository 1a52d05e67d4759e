/*
 * Submits an order request body through a lazily created shopping model and reports the outcome to
 * the view, showing loading before the call and dismissing it before any callback.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ShoppingModel
import com.dorvelio.xqwk.mvp.vieww.OrderView
import com.dorvelio.xqwk.util.ExceptionHandle
import okhttp3.RequestBody

class OrderPersenter : BasePresenter<OrderView.View>(), OrderView.Presenter {
    private val shoppingModel: Lazy<ShoppingModel> = lazy { ShoppingModel() }
    override fun putOrder(putOrderMap: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = shoppingModel.value.putOrder(putOrderMap)
                .subscribe({ bean ->
                    mRootView?.apply {
                        dismissLoading()
                        // Only code 0 counts as a placed order; a nonzero code passes the server's
                        // msg and code to showError, the same callback a stream error uses.
                        if (bean.code == 0) {
                            putOrderSuccess(bean)
                        } else {
                            showError(bean.msg, bean.code)
                        }
                    }
                }, { e ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

}
