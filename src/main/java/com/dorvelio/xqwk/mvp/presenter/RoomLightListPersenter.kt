/*
 * Loads the light list for a house through RoomLigthModel and hands it to the attached view.
 * Loading is shown before the request and dismissed on every result or error; code 0 reaches
 * getRoomLightListSuccess, and any other code goes to showError with the server message.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.RoomLigthModel
import com.dorvelio.xqwk.mvp.vieww.RoomLightListView
import com.dorvelio.xqwk.util.ExceptionHandle

class RoomLightListPersenter :BasePresenter<RoomLightListView.View>(),RoomLightListView.Presenter{

    /**
     * Created lazily on the first request, then kept for the presenter's lifetime.
     */
    private val roomLigthModel by lazy {
        RoomLigthModel()
    }

    override fun getRoomLightList(houseid: String, getReverListMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            roomLigthModel.getRoomLightList(houseid, getReverListMap)
            .subscribe(
                {
                    mRootView?.run {
                        dismissLoading()
                        if (it.code == 0) {
                           getRoomLightListSuccess(it)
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
