/*
 * Pairs a presenter that lists room lights for one house id, with extra string parameters, and a
 * View callback that receives a RoomLightListBean.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.RoomLightListBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface RoomLightListView {
        interface View : IBaseView{
            fun getRoomLightListSuccess(result: RoomLightListBean)
        }
        interface Presenter : IPresenter<View>{
            fun getRoomLightList(houseid:String, getReverListMap: Map<String, String>)
        }

}
