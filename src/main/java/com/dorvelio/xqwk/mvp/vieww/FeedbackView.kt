/*
 * Declares the contract for submitting a service evaluation as a string map. The view's two
 * callbacks are the outcomes of that one request: addRepairMessageSuccess with a FeedbackBean, and
 * appraiseRepairMessageFailed with a nullable message and an integer code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.FeedbackBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface FeedbackView {

    interface View : IBaseView {
        fun appraiseRepairMessageFailed(errorMessage: String?, errorCode: Int)
        fun addRepairMessageSuccess(result: FeedbackBean)
    }


    interface Presenter : IPresenter<View> {
        //        服务评价
        fun appraiseRepairMessage(addFeedbackMap: Map<String, String>)
    }



}
