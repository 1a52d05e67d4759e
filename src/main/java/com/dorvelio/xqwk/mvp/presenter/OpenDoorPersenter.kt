/*
 * Loads door details for a user, sends an open-door request and records the opening, all through
 * one lazily built OpenDoorModel. Each call checks the view, shows loading, subscribes and hands
 * its disposable to addSubscription, and every reply first hides loading. The three differ in how
 * results are judged: door details and open-door replies go straight to their success callbacks,
 * while the record call checks code and reports failures through the generic showError.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.bean.DoorMessageBean
import com.dorvelio.xqwk.bean.OpenDoorSuccessBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.model.OpenDoorModel
import com.dorvelio.xqwk.mvp.vieww.OpenDoorView
import com.dorvelio.xqwk.util.ExceptionHandle

import io.reactivex.functions.Consumer

class OpenDoorPersenter : BasePresenter<OpenDoorView.View>(), OpenDoorView.Persenter {

    private val openDoorModel by lazy {
        OpenDoorModel()
    }

    override fun getDoorMessage(userId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = openDoorModel.getDoorMessage(userId)
            .subscribe(Consumer<DoorMessageBean> {
                mRootView?.run {
                    dismissLoading()
                    // The bean is passed on without checking its code, so any emitted bean reaches
                    // getDoorMessageSuccess.
                    getDoorMessageSuccess(it)
                }

            }, Consumer<Throwable> {
                mRootView?.run {
                    dismissLoading()
                    getDoorMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            }
            )
        addSubscription(disposable)
    }

    override fun openDoor(openDoorMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = openDoorModel.openDoor(openDoorMap)
            .subscribe(Consumer<OpenDoorSuccessBean> {
                mRootView?.run {
                    dismissLoading()
                    // As with door details, every emitted bean counts as success here; only a
                    // thrown error reaches openDoorFailed.
                    openDoorSuccess(it)
                }
            }, Consumer<Throwable> {
                mRootView?.run {
                    dismissLoading()
                    openDoorFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)

    }

    override fun putOpenDoorRecord(putOpenDoorRecordMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = openDoorModel.putOpenDoorRecord(putOpenDoorRecordMap)
            .subscribe(Consumer<UserMessageSetSuccess> {
                mRootView?.run {
                    dismissLoading()
                    if (it.code == 0) {
                        putOpenDoorRecordSuccess(it)
                    } else
                        showError(it.msg.toString(), it.code)
                }
            }, Consumer<Throwable> {
                mRootView?.run {
                    dismissLoading()
                    showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            })
        addSubscription(disposable)

    }
}
