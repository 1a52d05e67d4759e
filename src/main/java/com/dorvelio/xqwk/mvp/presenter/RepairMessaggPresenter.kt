/*
 * Drives three repair-message requests (delete, fetch and reminder) against one shared
 * RepairModel. Each method keeps the same order: checkViewAttached, showLoading, subscribe, then
 * hand the subscription to addSubscription. Both callbacks call dismissLoading before reporting. A
 * response code of 0 selects the matching Success callback, while any other code or a thrown error
 * selects the matching Failed callback.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.RepairModel
import com.dorvelio.xqwk.mvp.vieww.RepairMessageView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class RepairMessaggPresenter : BasePresenter<RepairMessageView.View>(), RepairMessageView.Presenter {
 /**
  * Built lazily on the first call and then shared by all three requests.
  */
 private val repairModel by lazy {RepairModel()}
    override fun deleteRepairMessage(orderid: String, deleteRepairMessageMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()

        addSubscription(repairModel.deleteRepairMessage(orderid,deleteRepairMessageMap).subscribe(
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    // For example, a response with code 3 skips the success path and passes its
                    // msg and 3 to deleteRepairMessageFailed.
                    if (it.code==0){
                        deleteRepairMessageSuccess(it)
                    }else{
                        deleteRepairMessageFailed(it.msg,it.code)
                    }
                }

            },
            Consumer {
                // Runs only if the view is still set when the error arrives; otherwise the error
                // reaches no view method at all.
                mRootView?.run {
                    dismissLoading()
                    // Kotlin evaluates arguments left to right, so errorCode is read after
                    // handleException has run on this error.
                    deleteRepairMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            }
        ))
    }

    override fun getRepairMessage(userId: String, repairMessageMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(repairModel.getRepairMessage(userId,repairMessageMap).subscribe(
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    if (it.code==0){
                        getRepairMessageSuccess(it)
                    }else{
                        getRepairMessageFailed(it.msg,it.code)
                    }
                }
            },
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    getRepairMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }

            }
        ))
    }

    override fun remiderRepairMessage(messageId: String, remiderRepairMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(repairModel.remiderRepairMessage(messageId,remiderRepairMap).subscribe(
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    if (it.code==0){
                        remiderRepairMessageSuccess(it)
                    }else{
                        remiderRepairMessageFailed(it.msg,it.code)
                    }
                }

            },
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    remiderRepairMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }

            }
        ))
    }
}
