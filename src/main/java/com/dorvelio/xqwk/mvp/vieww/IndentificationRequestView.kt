/*
 * Declares the contract for the resident identity request form. The presenter fetches buildings
 * for a village, floors for a unit id, the person types of a house, and the owner-type display
 * settings for a house and user type. It also submits the form as multipart parts. Each of these
 * five requests has a success callback and a failure callback on the view.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.IdentificathionBuding
import com.dorvelio.xqwk.bean.IdentificationGetFoors
import com.dorvelio.xqwk.bean.PersonIdentifyTypeBean
import com.dorvelio.xqwk.bean.PersonIdentifyshowBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter
import okhttp3.MultipartBody

interface IndentificationRequestView {

    interface View : IBaseView {

        //      获取业主类型是否复选框显隐及二那件类型描述
        fun getIdentifyShowMessageSuccess(result: PersonIdentifyshowBean)

        fun getIdentifyShowMessageFailed(errorMessage: String?, errorCode: Int)

        //        住户身份认证提交信息
        fun putIdentificationMessageSuccess(result: UserMessageSetSuccess)

        fun putIdentificationMessageFailed(errorMessage: String?, errorCode: Int)

        //        获取房间人员身份信息
        fun getPersonTypeSuccess(result: PersonIdentifyTypeBean)

        fun getPersonTypeFailed(errorMessage: String?, errorCode: Int)

        //        初始化Spinner数据   获取楼栋
        fun getBuildingsSuccess(result: IdentificathionBuding)

        fun getBuildingsFailed(errorMessage: String?, errorCode: Int)

        //        初始化Spinner数据   获取楼层
        fun getFloorsSuccess(result: IdentificationGetFoors)

        fun getFloorsFailed(errorMessage: String?, errorCode: Int)

    }

    /**
     * getBuildings takes a village while getFloors takes a unit id, so the caller must already
     * hold a unit id before asking for floors. A house id serves both getIdentifyShow and
     * getPersonType.
     */
    interface Presenter : IPresenter<View> {
        //      获取业主类型是否复选框显隐及二那件类型描述
        fun getIdentifyShow(houseid:String,user_type:String)

        //        住户身份认证提交信息
        fun putIdentificationMessage(message: List<MultipartBody.Part>)

        //        获取房间人员身份信息
        fun getPersonType(houseid: String)

        //        初始化Spinner数据   获取楼栋
        fun getBuildings(village: String)

        //        初始化Spinner数据   获取楼层
        fun getFloors(unitId: String)
    }
}
