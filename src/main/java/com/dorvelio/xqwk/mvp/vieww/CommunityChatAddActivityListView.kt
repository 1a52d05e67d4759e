/*
 * Declares the contract for fetching an activity list from a string-to-string query map. It pairs
 * a success callback that takes an AddActivityListBean with a failure callback that takes a
 * nullable message and an integer code.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.AddActivityListBean
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface CommunityChatAddActivityListView {
    interface View : IBaseView {
        fun getAddActivityListSuccess(result: AddActivityListBean)
        fun getAddActivityListFailed(errorMessage: String?, errorCode: Int)


    }

    interface Presenter : IPresenter<View> {
        fun getAddActivityList(getAddActivityListMap:Map<String,String>)


    }
}
