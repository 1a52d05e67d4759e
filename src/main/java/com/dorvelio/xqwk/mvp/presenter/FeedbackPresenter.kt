/*
 * Submits a feedback map through a lazily created FeedbackModel and reports back to
 * FeedbackView.View. appraiseRepairMessage calls the model's addFeedbackMessage. Once loading is
 * dismissed, code 0 goes to addRepairMessageSuccess, while both a non-zero code and a thrown error
 * go to appraiseRepairMessageFailed.
 */
package com.dorvelio.xqwk.mvp.presenter

import com.dorvelio.xqwk.mvp.model.FeedbackModel
import com.dorvelio.xqwk.mvp.vieww.FeedbackView
import com.dorvelio.xqwk.util.ExceptionHandle
import io.reactivex.functions.Consumer

class FeedbackPresenter: BasePresenter<FeedbackView.View>(),FeedbackView.Presenter {

    private val feedbackModel: Lazy<FeedbackModel> = lazy { FeedbackModel() }

    private fun  getFeedbackModel():FeedbackModel{
        return feedbackModel.value
    }

    override fun appraiseRepairMessage(addFeedbackMap: Map<String, String>) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = getFeedbackModel().addFeedbackMessage(addFeedbackMap)
                .subscribe(
                        Consumer {
                            mRootView?.run {
                                dismissLoading()
                                if (0 ==it.code){
                                    addRepairMessageSuccess(it)
                                }else{
                                    // Here msg is passed as it is, without toString, together with
                                    // the response code.
                                    appraiseRepairMessageFailed(it.msg,it.code)
                                }
                            }
                        },
                        Consumer {
                            mRootView?.run {
                                dismissLoading()
                                // Errors reuse the same failure callback, with message and code
                                // taken from ExceptionHandle after handleException runs.
                                appraiseRepairMessageFailed(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

}
