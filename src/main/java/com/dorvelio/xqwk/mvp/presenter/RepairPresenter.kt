/*
 * Sends repair submissions for a view through a shared RepairModel. Adding and changing a repair
 * upload multipart parts, while appraising sends a string map along with a message id. Each
 * request shows a loading indicator, subscribes, and hands the subscription to addSubscription.
 * Whichever callback fires hides the indicator first, then reports success only for code 0, and
 * otherwise reports failure with a message and a code.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.RepairModel
import com.dorvelio.xqwk.mvp.vieww.RepairView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer
import okhttp3.MultipartBody

class RepairPresenter : BasePresenter<RepairView.View>(), RepairView.Presenter {
  private val repairModel by lazy {RepairModel()}

    /**
     * The parts go to the model unchanged; an empty list is not rejected here.
     */
    override fun addRepairMessage(addRepairMessageMap: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(repairModel.addRepairMessage(addRepairMessageMap).subscribe(
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    // Only exactly 0 counts as success. A code of -1 or 500, for example, goes to
                    // addRepairMessageFailed with the response's msg.
                    if (it.code==0){
                        addRepairMessageSuccess(it)
                    }else{
                        addRepairMessageFailed(it.msg,it.code)
                    }
                }
            },
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    // Thrown errors become text through ExceptionHandle and are paired with its
                    // errorCode, which is read after handleException has run.
                    addRepairMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            }
        ))

    }

    override fun appraiseRepairMessage(messageId: String, appraiseRepairMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(repairModel.appraiseRepairMessage(messageId,appraiseRepairMap).subscribe(
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    if (it.code==0){
                        appraiseRepairMessageSuccess(it)
                    }else{
                        appraiseRepairMessageFailed(it.msg,it.code)
                    }
                }
            },
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    appraiseRepairMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }

            }
        ))
    }

    override fun changeRepairMessage(orderid: String, changeRepairMessageMap: List<MultipartBody.Part>) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(repairModel.changeRepairMessage(orderid,changeRepairMessageMap).subscribe(
            Consumer {
                mRootView?.run {
                    dismissLoading()
                    if (it.code==0){
                        changeRepairMessageSuccess(it)
                    }else{
                        changeRepairMessageFailed(it.msg,it.code)
                    }
                }
            },
            Consumer {
                // If the view is cleared before this fires, mRootView is null and no callback
                // runs, dismissLoading included.
                mRootView?.run {
                    dismissLoading()
                    changeRepairMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }
            }
        ))
    }
}
