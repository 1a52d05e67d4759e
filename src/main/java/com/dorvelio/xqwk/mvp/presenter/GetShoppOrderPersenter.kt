/*
 * Loads order information for a user id through a lazily created ShoppingModel and shows it on
 * GetShoppOrderView.View. getOrderMessage shows loading, subscribes and dismisses loading in both
 * branches. It then calls getOrderMessageSuccess when the code is 0 and showError otherwise; the
 * disposable is passed to addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ShoppingModel
import com.dorvelio.xqwk.mvp.vieww.GetShoppOrderView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class GetShoppOrderPersenter : BasePresenter<GetShoppOrderView.View>(),GetShoppOrderView.Presenter {

    private val shoppingModel : Lazy<ShoppingModel> = lazy{ShoppingModel() }

    private fun getShoppingModel():ShoppingModel{
        return shoppingModel.value
    }

    override fun getOrderMessage(userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getShoppingModel().getOrderMessage(userId)
                .subscribe(
                        Consumer {
                            mRootView?.run {
                                dismissLoading()
                                if (0==it.code){
                                    getOrderMessageSuccess(it)
                                }else{
                                    // A non-zero code reuses showError with the raw msg, the same
                                    // callback that thrown errors use.
                                    showError(it.msg,it.code)
                                }
                            }
                        },
                        Consumer {
                            mRootView?.run {
                                dismissLoading()
                                // The message comes from handleException; errorCode is read after
                                // that call returns.
                                showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

}
