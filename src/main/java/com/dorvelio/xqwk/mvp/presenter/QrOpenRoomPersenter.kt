/*
 * Fetches QR room data for a user in two calls, a room list and a room URL, both through one
 * OpenDoorModel. Each call shows loading, subscribes, and dismisses loading when the request emits
 * or errors before routing the result to the view. A response with code 0 is a success. Any other
 * code goes to the failure callback with the server's msg and code, and a thrown error goes there
 * with text and a code from ExceptionHandle. Both Disposables go to addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.QrOpenRoomBean
import com.dorvelio.xqwk.bean.QrOpenRoomUrlBean
import com.dorvelio.xqwk.mvp.model.OpenDoorModel
import com.dorvelio.xqwk.mvp.vieww.QrOpenRoomView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class QrOpenRoomPersenter : BasePresenter<QrOpenRoomView.View>(),QrOpenRoomView.Presenter {
    /**
     * Shared by both requests and created lazily on the first of them.
     */
    private val openDoorModel:OpenDoorModel by lazy {
        OpenDoorModel()
    }
    override fun getQrOpenRoomList(userid: String, openRoomListMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable:Disposable= openDoorModel.getQrOpenRoomList(userid, openRoomListMap)
            .subscribe(object : Consumer<QrOpenRoomBean> {
                override fun accept(t: QrOpenRoomBean) {
                    // If mRootView is null when the result arrives, the block is skipped, and that
                    // includes dismissLoading.
                    mRootView?.apply {
                        dismissLoading()
                        // Example: a response with code 3 calls getQrOpenRoomListFailed(t.msg, 3)
                        // and never the success callback.
                        if (t.code==0){
                            getQrOpenRoomListSuccess(t)
                        }else{
                            getQrOpenRoomListFailed(t.msg,t.code)
                        }

                    }
                }
            },object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        // handleException(t) runs before errorCode is read, because Kotlin
                        // evaluates arguments left to right.
                        getQrOpenRoomListFailed(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                    }
                }
            })
        addSubscription(disposable)
    }

    /**
     * Differs from getQrOpenRoomList only in the model call, the response type QrOpenRoomUrlBean
     * and the callbacks it reports to.
     */
    override fun getQrOpenRoomUrl(uid: String, openRoomListUrlMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable:Disposable=openDoorModel.getQrOpenRoomUrl(uid, openRoomListUrlMap)
            .subscribe(object : Consumer<QrOpenRoomUrlBean> {
                override fun accept(t: QrOpenRoomUrlBean) {
                    mRootView?.apply {
                        dismissLoading()
                        if (t.code==0){
                            getQrOpenRoomUrlSuccess(t)
                        }else{
                            getQrOpenRoomUrlFailed(t.msg,t.code)
                        }

                    }
                }
            },object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        getQrOpenRoomUrlFailed(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                    }
                }
            })
        addSubscription(disposable)
    }
}
