/*
 * Loads village information for a user and shows it on VillageView.View, using a lazily created
 * VisitorPassModel as the data source. Loading is shown before the request and dismissed on either
 * outcome. Code 0 goes to getvillageMessageSuccess. Anything else, including errors mapped by
 * ExceptionHandle, goes to getvillageMessageFailed.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.VisitorPassModel
import com.dorvelio.xqwk.mvp.vieww.VillageView
import com.dorvelio.xqwk.util.ExceptionHandle

class VillagePersenter : BasePresenter<VillageView.View>(), VillageView.Presenter {
    private val visitorPassModelLazy= lazy { VisitorPassModel() }


    override fun getvillageMessage(userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val diposable=getVisitorPassModel().getvillageMessage(userId)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        if (it.code==0){
                            getvillageMessageSuccess(it)
                        }else{
                            getvillageMessageFailed(it.msg,it.code)
                        }
                    }
                },{
                    mRootView?.apply {
                        dismissLoading()
                        getvillageMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        // The disposable goes to addSubscription so the base class holds it; nothing in this class
        // disposes it directly.
        addSubscription(diposable)
    }
    private fun getVisitorPassModel() = visitorPassModelLazy.value
}
