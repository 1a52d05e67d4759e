/*
 * Pairs two presenter requests: a room list for a user id, and a URL for one uid, each with an
 * extra string parameter map. Separate success and failure callbacks let the View tell the list
 * result from the URL result.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.QrOpenRoomBean
import com.dorvelio.xqwk.bean.QrOpenRoomUrlBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface QrOpenRoomView {

    interface View : IBaseView{
        fun getQrOpenRoomListSuccess(result: QrOpenRoomBean)
        fun getQrOpenRoomListFailed(errorMessage: String?, errorCode: Int)
        fun getQrOpenRoomUrlSuccess(result: QrOpenRoomUrlBean)
        fun getQrOpenRoomUrlFailed(errorMessage: String?, errorCode: Int)
    }
    interface Presenter : IPresenter<View>{
        fun getQrOpenRoomList(userid:String,openRoomListMap: Map<String, String>)
        fun getQrOpenRoomUrl(uid : String ,openRoomListUrlMap: Map<String, String>)
    }
}
