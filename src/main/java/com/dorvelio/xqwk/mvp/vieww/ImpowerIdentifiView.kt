/*
 * Declares the contract for changing the end time of one authorization. The authorization is
 * identified by uuid, the new values travel in a string map, and the view has a success callback
 * and a failure callback.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface ImpowerIdentifiView{

    interface View : IBaseView {
        fun putImpowerEndTimeSuccess(result: UserMessageSetSuccess)
        fun putImpowerEndTimeFailed(errorMessage: String?, errorCode: Int)



    }

    interface Presenter : IPresenter<View> {

        fun putImpowerEndTime(uuid: String,putImpowerEndTimeMap: Map<String , String>)



    }
}
