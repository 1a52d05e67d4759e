/*
 * Pairs adding and changing a renting entry, both sent as multipart form parts, with loading a
 * user's ImpowerIdentifiBean. Add and change both return UserMessageSetSuccess, so their separate
 * callbacks are what tell them apart.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface RentingHouseView {
    interface View : IBaseView{
        fun addRentingMessageSuccess(result: UserMessageSetSuccess)
        fun addRentingMessageFailed(errorMessage: String?, errorCode: Int)
        fun changeRentingMessageSuccess(result: UserMessageSetSuccess)
        fun changeRentingMessageFailed(errorMessage: String?, errorCode: Int)
        fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean)
        fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int)

    }

    interface Presenter : IPresenter<View>{
        fun addRentingMessage(addRentingBody: List<MultipartBody.Part>)
        /**
         * The change request needs the room message id, and its parameter named
         * changeRentingMessageMap is a list of multipart parts rather than a map.
         */
        fun changeRentingMessage(roomMessageId: String, changeRentingMessageMap: List<MultipartBody.Part>)
        fun getImpowerRoomMessage(userId: String)
    }
}
