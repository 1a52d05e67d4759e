/*
 * Drives four shopping cart operations through one ShoppingModel: changing an item's quantity,
 * deleting one item, clearing a user's cart and loading the cart. Each method calls
 * checkViewAttached, shows loading, subscribes to the model's stream and registers that
 * subscription with addSubscription. Every result or error dismisses loading before anything else.
 * Only code 0 counts as success, and every failure, whether from the server or the stream, ends in
 * the single showError callback.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.ShoppingModel
import com.dorvelio.xqwk.mvp.vieww.ShoppingCartView
import com.dorvelio.xqwk.util.ExceptionHandle

class ShoppingCartPersenter :BasePresenter<ShoppingCartView.View>(),ShoppingCartView.Presenter{

    /**
     * One instance serves all four operations and is built on first use.
     */
    private val shoppingModel by lazy {
        ShoppingModel()
    }

    /**
     * Passes goodsID and the field map straight to the model; the presenter does not inspect
     * either.
     */
    override fun changeShoppingNumber(goodsID: String, changeShoppingNumberMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            shoppingModel.changeShoppingNumber(goodsID, changeShoppingNumberMap)
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        // Example: a quantity change answered with code 0 reaches
                        // changeShoppingNumberSuccess, while code 1 and its message go to
                        // showError(msg, 1) instead.
                        if (it.code == 0) {
                            changeShoppingNumberSuccess(it)
                        } else {
                            showError(it.msg.toString(), it.code)
                        }
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        // handleException runs before errorCode is read, because arguments are
                        // evaluated left to right.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }
            )
        )
    }

    /**
     * Removes the single item identified by goodsID, handing deleteShoppingMap to the model
     * unchanged.
     */
    override fun deleteShopping(goodsID: String, deleteShoppingMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            shoppingModel.deleteShopping(goodsID, deleteShoppingMap)
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 0) {
                            deleteShoppingSuccess(it)
                        } else {
                            showError(it.msg.toString(), it.code)
                        }
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }
            )
        )
    }

    /**
     * Clears the whole cart for userId in one request, with no goods id.
     */
    override fun deleteShoppingAll(userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            shoppingModel.deleteShoppingAll(userId)
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 0) {
                            deleteShoppingAllSuccess(it)
                        } else {
                            showError(it.msg.toString(), it.code)
                        }
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }
            )
        )
    }

    /**
     * Fetches the cart contents for userId; on code 0 the view receives the whole response.
     */
    override fun getShoppingCartMessage(userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            shoppingModel.getShoppingCartMessage(userId)
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 0) {
                            getShoppingCartMessageSuccess(it)
                        } else {
                            showError(it.msg, it.code)
                        }
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }
            )
        )
    }

}
