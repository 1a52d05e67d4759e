/*
 * Declares the contract for an authorization management screen that lists a user's authorizations,
 * deletes one, and changes one's end time. Every request has its own success callback and failure
 * callback.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.ImpowerMessageBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface ImpowerView {

    interface View : IBaseView {

        fun getImpowerMessageSuccess(result: ImpowerMessageBean)
        fun getImpowerMessageFailed(errorMessage: String?, errorCode: Int)

        fun deleteImpowerIdentifiSuccess(result: UserMessageSetSuccess)
        fun deleteImpowerIdentifiFailed(errorMessage: String?, errorCode: Int)

        fun putImpowerEndTimeSuccess(result: UserMessageSetSuccess)
        fun putImpowerEndTimeFailed(errorMessage: String?, errorCode: Int)

    }

    interface Presenter : IPresenter<View> {

        fun getImpowerMessage(userId: String)
        /**
         * Deletion and the end-time change both key the record by uuid and carry the other fields
         * in a map. These signatures match the ones in IdentificationRecordView and
         * ImpowerIdentifiView.
         */
        fun deleteImpowerIdentifi(uuid: String,deleteImpowerMap: Map<String , String>)

        fun putImpowerEndTime(uuid: String,putImpowerEndTimeMap: Map<String , String>)



    }
}
