/*
 * Declares the contract for a community chat list screen that both loads the list and posts a
 * first-level reply. Each presenter request has a matching success callback and failure callback
 * on the view.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.CommunityChatBean
import com.dorvelio.xqwk.bean.RevertSuccessBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface CommunityChatListView{

    interface View : IBaseView {

        fun getCommunityListSuccess(result: CommunityChatBean)
        fun getCommunityListFailed(errorMessage: String?, errorCode: Int)

        fun postRevertFrishSuccess(result: RevertSuccessBean)

        fun postRevertFrishFailed(errorMessage: String?, errorCode: Int)

    }

    interface Presenter : IPresenter<View> {

        /**
         * The user id is passed apart from the map of other query fields.
         */
        fun getCommunityList(userid:String, getCommunityListMap: Map<String, String>)
        fun postRevertFrish(postRevertFrishMap:Map<String,String>)


    }
}
