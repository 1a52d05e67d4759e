/*
 * Pairs creating, changing and appraising a repair entry. Create and change send multipart form
 * parts, and change also needs the order id. Appraise sends a string map for one message id. All
 * three report UserMessageSetSuccess through separate success and failure callbacks.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface RepairView {
    interface View :IBaseView{
        fun addRepairMessageSuccess(result: UserMessageSetSuccess)
        fun addRepairMessageFailed(errorMessage: String?, errorCode: Int)
        fun changeRepairMessageSuccess(result: UserMessageSetSuccess)
        fun changeRepairMessageFailed(errorMessage: String?, errorCode: Int)
        fun appraiseRepairMessageSuccess(result: UserMessageSetSuccess)
        fun appraiseRepairMessageFailed(errorMessage: String?, errorCode: Int)

    }

    interface Presenter : IPresenter<View>{
        fun addRepairMessage(addRepairMessageMap: List<MultipartBody.Part>)
        fun changeRepairMessage(orderid:String,changeRepairMessageMap: List<MultipartBody.Part>)
        fun appraiseRepairMessage(messageId:String,appraiseRepairMap: Map<String, String>)

    }
}
