/*
 * Declares the contract for listing devices from a string map query and deleting one device by id,
 * with extra fields in a map. Neither request has its own failure callback, so only the inherited
 * showError remains for errors.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.LinephoneRoomDeviceBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface LinephoenRoomListView{

    interface View : IBaseView {

        fun getLinephoneRoomListSuccess(result: LinephoneRoomDeviceBean)

        fun deleteDeviceSuccess(result: UserMessageSetSuccess)
    }

    interface Presenter : IPresenter<View> {

        fun getLinephoneRoomList( getLinephoneRoomListPut:  Map<String, String>)

        fun deleteDevice(deviceid:String, deleteDeviceMap:  Map<String, String>)


    }
}
