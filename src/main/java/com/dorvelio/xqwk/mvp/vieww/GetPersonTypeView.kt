/*
 * Declares the contract for loading room personnel by room id. The view receives a PersonTypeBean,
 * or a nullable message with an integer code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.PersonTypeBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface GetPersonTypeView {

    interface View : IBaseView {

        fun getPasonTypeSuccess(result: PersonTypeBean)

        fun getPasonTypeFailed(errorMessage: String?, errorCode: Int)

    }


    interface Presenter : IPresenter<View> {


//       编辑权限展示房间人员信息
        fun getPasonType(roomid: String)
    }



}
