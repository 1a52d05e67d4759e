/*
 * Pairs a presenter that posts a new room light from a string parameter map with a View callback
 * that receives a RoomLightBean.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.RoomLightBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface RoomLightAddView {
    interface  View : IBaseView{
        fun postRoomLightAddSuccess(result: RoomLightBean)
    }
    interface  Presenter : IPresenter<View>{
        fun postRoomLightAdd(roomLightAddMap: Map<String, String>)
    }

}
