/*
 * Pairs a presenter that deletes a room light by room id, with extra string parameters, and a View
 * callback that receives a UserMessageSetSuccess.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface RoomLightDeleteView {
    interface View :IBaseView{
        fun deleteRoomLightSuccess(result: UserMessageSetSuccess)
    }
    interface Presenter:IPresenter<View>{
        fun deleteRoomLight(roomid: String, deletedeleteRoomLightMap: Map<String, String>)
    }

}
