/*
 * Declares the contract for a screen that lists a user's identification records and deletes an
 * authorized person's record. Each request has a success callback and a failure callback.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.IdentificationRecordResulBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface IdentificationRecordView {

    interface View : IBaseView {
        fun getIdentificationRecordFailed(errorMessage: String?, errorCode: Int)

        fun getIdentificationRecordSuccess(result: IdentificationRecordResulBean)

        /**
         * These two callbacks answer deleteImpowerIdentifi, which takes the record uuid separately
         * from a map of other fields.
         */
        fun deleteImpowerIdentifiFailed(errorMessage: String?, errorCode: Int)

        fun deleteImpowerIdentifiSuccess(result: UserMessageSetSuccess)
    }

    interface Presenter : IPresenter<View> {
        //        获取认证信息
        fun getIdentificationRecord(userid: String)

        //  删除已认证人员信息
        fun deleteImpowerIdentifi(uuid: String, deleteImpowerMap: Map<String, String>)
    }


}
