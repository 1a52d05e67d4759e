/*
 * Pairs three requests on a user's repair messages: listing them for a user id, sending a remider
 * for one message id, and deleting one by order id, each with an extra parameter map. The remider
 * and the delete both report a UserMessageSetSuccess, each through its own callbacks.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.RepairMessageBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface RepairMessageView {
    interface View :IBaseView{
        fun getRepairMessageSuccess(result: RepairMessageBean)
        fun getRepairMessageFailed(errorMessage: String?, errorCode: Int)
        fun remiderRepairMessageSuccess(result: UserMessageSetSuccess)
        fun remiderRepairMessageFailed(errorMessage: String?, errorCode: Int)
        fun deleteRepairMessageSuccess(result: UserMessageSetSuccess)
        fun deleteRepairMessageFailed(errorMessage: String?, errorCode: Int)
    }

    interface Presenter : IPresenter<View>{
        fun getRepairMessage(userId:String,repairMessageMap: Map<String, String>)
        fun remiderRepairMessage(messageId:String,remiderRepairMap: Map<String, String>)
        fun deleteRepairMessage(orderid:String,deleteRepairMessageMap: Map<String, String>)
    }
}
