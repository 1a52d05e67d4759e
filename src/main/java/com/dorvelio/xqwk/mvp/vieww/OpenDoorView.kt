/*
 * Pairs three presenter requests around a door: loading door data for a user, opening a door from
 * a string parameter map, and uploading an open-door record from another map. Each request has a
 * View success callback, and the first two also have failure callbacks that carry a nullable
 * message and an error code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.DoorMessageBean
import com.dorvelio.xqwk.bean.OpenDoorSuccessBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface OpenDoorView {
    interface View : IBaseView{
        fun getDoorMessageSuccess(result: DoorMessageBean)
        fun getDoorMessageFailed(errorMessage: String?, errorCode: Int)
        fun openDoorSuccess(result: OpenDoorSuccessBean)
        fun openDoorFailed(errorMessage: String?, errorCode: Int)
        fun putOpenDoorRecordSuccess(result: UserMessageSetSuccess)
    }

    interface Persenter : IPresenter<View>{
        fun getDoorMessage(userId:String)
        /**
         * openDoor and putOpenDoorRecord take a read-only Map, so the presenter cannot change
         * them through this type.
         */
        fun openDoor(openDoorMap: Map<String, String>)
        fun putOpenDoorRecord(putOpenDoorRecordMap: Map<String, String>)
    }
}
