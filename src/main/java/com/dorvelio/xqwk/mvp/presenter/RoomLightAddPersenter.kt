/*
 * Submits a new room light entry through RoomLigthModel and reports back to the view. Loading is
 * hidden whatever the outcome. A code of 0 calls postRoomLightAddSuccess, and both a non-zero code
 * and a thrown error go to the view's generic showError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.RoomLigthModel
import com.dorvelio.xqwk.mvp.vieww.RoomLightAddView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class RoomLightAddPersenter : BasePresenter<RoomLightAddView.View>(), RoomLightAddView.Presenter {

    private val roomLigthModel by lazy {RoomLigthModel()}
    override fun postRoomLightAdd(roomLightAddMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(roomLigthModel.postRoomLightAdd(roomLightAddMap).subscribe(
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    if (it.code==0){
                        postRoomLightAddSuccess(it)
                    }else{
                        // msg is converted with toString before it reaches showError, unlike the
                        // other presenters here, which pass it directly.
                        showError(it.msg.toString(),it.code)
                    }
                }

            },
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }

            }
        ))
    }
}
