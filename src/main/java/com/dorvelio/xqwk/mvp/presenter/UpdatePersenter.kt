/*
 * Fetches app update information for UpdateView.View through a lazily built UpdateModel.
 * getappUpdateMessage forwards the request map and dismisses loading once a result or error
 * arrives. Responses with code 0 go to getappUpdateMessageSuccess. Nonzero codes, and exceptions
 * translated by ExceptionHandle, go to getappUpdateMessageFailed.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.UpdateModel
import com.dorvelio.xqwk.mvp.vieww.UpdateView
import com.dorvelio.xqwk.util.ExceptionHandle

class UpdatePersenter : BasePresenter<UpdateView.View>(), UpdateView.Presenter {
    private val updateModelLazy= lazy { UpdateModel() }

    override fun getappUpdateMessage(upadateMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val diposable=getUpdateModel().getappUpdateMessage(upadateMap)
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        // Only a response code of 0 counts as success, and the whole response
                        // object is passed on.
                        if (it.code==0){
                            getappUpdateMessageSuccess(it)
                        }else{
                            getappUpdateMessageFailed(it.msg,it.code)
                        }
                    }
                },{
                    mRootView?.apply {
                        dismissLoading()
                        getappUpdateMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(diposable)
    }

    private fun getUpdateModel() = updateModelLazy.value

}
