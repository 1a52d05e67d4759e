/*
 * Adds or edits a renting listing by uploading multipart parts through RentingModel. It also loads
 * authorization room data for a user through ImpowerModel, and it reports every result to
 * RentingHouseView.View. Each of the three methods shows loading, subscribes to one model stream,
 * and dismisses loading when the stream emits or errors. An emitted bean with code 0 goes to the
 * Success callback. Any other code sends its msg and code to the Failed callback, and a thrown
 * error is turned into text and a code by ExceptionHandle. Disposables go to addSubscription.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.model.ImpowerModel
import com.dorvelio.xqwk.mvp.model.RentingModel
import com.dorvelio.xqwk.mvp.vieww.RentingHouseView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import okhttp3.MultipartBody

class RentingHousePersenter : BasePresenter<RentingHouseView.View>(),RentingHouseView.Presenter{
    /**
     * Lazily built and shared by addRentingMessage and changeRentingMessage.
     */
    private val rentingMessageModel:RentingModel by lazy {
        RentingModel()
    }
    /**
     * Built only when getImpowerRoomMessage first runs.
     */
    private val mImpowerModel:ImpowerModel by lazy{
        ImpowerModel()
    }

    /**
     * The parts list is handed to the model as is; this presenter neither builds nor checks it.
     */
    override fun addRentingMessage(addRentingBody: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable:Disposable=rentingMessageModel.addRentingMessage(addRentingBody)
            .subscribe(object : Consumer<UserMessageSetSuccess>{
                override fun accept(t: UserMessageSetSuccess) {
                    // If mRootView is null when the result arrives, the block, including
                    // dismissLoading, is skipped.
                    mRootView?.apply {
                        dismissLoading()
                        if (t.code==0){
                            addRentingMessageSuccess(t)
                        }else{
                            addRentingMessageFailed(t.msg,t.code)
                        }

                    }
                }
            },object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        // errorCode is read after handleException(t) runs, since arguments are
                        // evaluated left to right.
                        addRentingMessageFailed(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                    }
                }
            })
        addSubscription(disposable)
    }

    /**
     * roomMessageId and the parts list go to the model unchanged, and the response handling
     * matches addRentingMessage.
     */
    override fun changeRentingMessage(
        roomMessageId: String,
        changeRentingMessageMap: List<MultipartBody.Part>
    ) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable:Disposable=rentingMessageModel.changeRentingMessage(
            roomMessageId,changeRentingMessageMap)
            .subscribe(object : Consumer<UserMessageSetSuccess>{
                override fun accept(t: UserMessageSetSuccess) {
                    mRootView?.apply {
                        dismissLoading()
                        if (t.code==0){
                            changeRentingMessageSuccess(t)
                        }else{
                            changeRentingMessageFailed(t.msg,t.code)
                        }

                    }
                }
            },object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        changeRentingMessageFailed(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                    }
                }
            })
        addSubscription(disposable)
    }

    /**
     * Takes only a user id and reads an ImpowerIdentifiBean. For example, code 0 calls
     * getImpowerRoomMessageSuccess, and code 2 calls getImpowerRoomMessageFailed(t.msg, 2).
     */
    override fun getImpowerRoomMessage(userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable:Disposable=mImpowerModel.getImpowerRoomMessage(userId)
            .subscribe(object : Consumer<ImpowerIdentifiBean>{
                override fun accept(t: ImpowerIdentifiBean) {
                    mRootView?.apply {
                        dismissLoading()
                        if (t.code==0){
                            getImpowerRoomMessageSuccess(t)
                        }else{
                            getImpowerRoomMessageFailed(t.msg,t.code)
                        }

                    }
                }
            },object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    mRootView?.apply {
                        dismissLoading()
                        getImpowerRoomMessageFailed(ExceptionHandle.handleException(t),ExceptionHandle.errorCode)
                    }
                }
            })
        addSubscription(disposable)
    }


}
