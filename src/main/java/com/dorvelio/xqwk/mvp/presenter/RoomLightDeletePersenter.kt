/*
 * Sends a room light deletion through RoomLigthModel and reports the outcome to the attached view.
 * Loading is shown first and dismissed on every result or error; a response with code 0 goes to
 * deleteRoomLightSuccess, and anything else goes to showError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.RoomLigthModel
import com.dorvelio.xqwk.mvp.vieww.RoomLightDeleteView
import com.dorvelio.xqwk.util.ExceptionHandle

class RoomLightDeletePersenter :BasePresenter<RoomLightDeleteView.View>(),RoomLightDeleteView.Presenter{

    private val roomLigthModel by lazy {
        RoomLigthModel()
    }

    override fun deleteRoomLight(roomid: String, deletedeleteRoomLightMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            roomLigthModel.deleteRoomLight(roomid, deletedeleteRoomLightMap)
            .subscribe(
                {
                    // Safe call: if no view is attached when the result arrives, nothing runs, not
                    // even dismissLoading.
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 0) {
                            deleteRoomLightSuccess(it)
                        } else {
                            showError(it.msg.toString(), it.code)
                        }
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        // Arguments run left to right, so errorCode is read after handleException
                        // has processed this error.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                }
            )
        )
    }

}
