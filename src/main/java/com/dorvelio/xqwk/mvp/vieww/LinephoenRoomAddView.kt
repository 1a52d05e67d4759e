/*
 * Declares the contract for postLinephoneRoom, which sends a string map. The view declares only a
 * success callback, so failures have only showError.
 */
package com.dorvelio.xqwk.mvp.vieww

import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IPresenter

interface LinephoenRoomAddView{

    interface View : IBaseView {
        fun postLinephoneRoomSuccess(result: UserMessageSetSuccess)

    }

    interface Presenter : IPresenter<View> {

        fun postLinephoneRoom(postLinephoneRoomPut: Map<String, String>)


    }
}
