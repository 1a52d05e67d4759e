/*
 * Pairs two write requests on renting entries: changing a house status by its message id, and
 * deleting a renting message by id, each with extra string parameters. Both report a
 * UserMessageSetSuccess, so the View learns which one succeeded only from the callback that is
 * called.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface RentingHouseMessageView {
    interface View : IBaseView{
        fun changeHouseStatusMessageSuccess(result: UserMessageSetSuccess)
        fun changeHouseStatusMessageFailed(errorMessage: String?, errorCode: Int)
        fun deleteRentingMessageSuccess(result: UserMessageSetSuccess)
        fun deleteRentingMessageFailed(errorMessage: String?, errorCode: Int)
    }

    interface Presenter : IPresenter<View>{
        fun changeHouseStatusMessage(houseMessageId:String, changeHouseStatusMap: Map<String, String>)
        fun deleteRentingMessage(messageId: String, deleteRentingMap: Map<String, String>)
    }

}
